/*
 * Lets a ViewModelProvider build LoginViewModel with its settings DAO and Resources. Any other
 * requested class is rejected with IllegalArgumentException.
 */
package org.brivotia.stadtradeln.auth.ui.login

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.UinfoDao

/**
 * The user info is stored by LoginActivity itself, so the view model needs no [UinfoDao].
 */
class LoginViewModelFactory(
    private val appSettingsDao: AppSettingsDao,
    uinfoDao: UinfoDao,
    private val resources: Resources
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of LoginViewModel, such as
        // ViewModel itself, and answers it with a LoginViewModel.
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(appSettingsDao, resources) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
