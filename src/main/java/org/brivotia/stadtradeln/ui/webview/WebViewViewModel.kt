/*
 * Fetches the active auth token in the background and hands it to UI code through a callback. Only
 * accountManager and appSettingsDao are used by the code here. The work runs in viewModelScope, so
 * its lifetime is tied to this ViewModel.
 */
package org.brivotia.stadtradeln.ui.webview

import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.LoginRequiredException
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.data.AccessToken
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.net.OauthRepository

class WebViewViewModel internal constructor(
    val accountManager: AccountManager,
    val appSettingsDao: AppSettingsDao,
    val uinfoDao: UinfoDao,
    val oauthRepository: OauthRepository
) :
    ViewModel() {
    /**
     * Delivers exactly one callback on the main thread: the token on success, or null when login
     * is required, the network fails or any other exception is thrown.
     */
    fun getToken(activity: SrActivity, callback: (AccessToken?) -> Unit) {
        // Dispatchers.IO keeps the token lookup and the settings read off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // appSettingsDao.get()!! throws when no settings are returned, and the generic
                // catch below turns that into a logged null callback.
                val authToken = getActiveSrAuthToken(
                    accountManager,
                    activity,
                    appSettingsDao.get()!!
                )
                // The callback is posted to Main because it may touch UI, and the IO coroutine
                // does not wait for it.
                viewModelScope.launch(Dispatchers.Main) {
                    callback(authToken)
                }
            } catch (_: LoginRequiredException) {
                viewModelScope.launch(Dispatchers.Main) { callback(null) }
            } catch (_: NetworkErrorException) {
                viewModelScope.launch(Dispatchers.Main) { callback(null) }
            } catch (e: Exception) {
                // Only unexpected exceptions are logged; a required login and network errors are
                // expected cases and yield null without a log entry.
                SrLog.e("MAIN_AUTH", "${e.message}: ${e.stackTraceToString()}")
                viewModelScope.launch(Dispatchers.Main) { callback(null) }
            }
        }
    }
}
