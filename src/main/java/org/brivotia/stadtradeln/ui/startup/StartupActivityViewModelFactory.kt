/*
 * Gives a ViewModelProvider the startup screen's view model, which is built from the settings DAO
 * alone.
 */
package org.brivotia.stadtradeln.ui.startup

import android.accounts.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.net.OauthRepository

/**
 * The startup screen reads only the app settings; the other dependencies are not needed by it.
 */
class StartupActivityViewModelFactory(
    private val appSettingsDao: AppSettingsDao,
    uinfoDao: UinfoDao,
    accountManager: AccountManager,
    oauthRepository: OauthRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only StartupActivityViewModel or one of its supertypes is served, which makes the
        // unchecked cast sound; every other class throws IllegalArgumentException below.
        if (modelClass.isAssignableFrom(StartupActivityViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return StartupActivityViewModel(appSettingsDao) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
