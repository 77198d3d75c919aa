/*
 * Builds WebViewViewModel for ViewModelProvider, passing in the four dependencies that its
 * argument-taking constructor needs.
 */
package org.brivotia.stadtradeln.ui.webview

import android.accounts.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.net.OauthRepository

class WebViewViewModelFactory(
    val accountManager: AccountManager,
    val appSettingsDao: AppSettingsDao,
    private val uinfoDao: UinfoDao,
    private val oauthRepository: OauthRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel, and the unchecked cast
        // still holds because the instance is a T.
        if (modelClass.isAssignableFrom(WebViewViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return WebViewViewModel(
                accountManager,
                appSettingsDao,
                uinfoDao,
                oauthRepository
            ) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
