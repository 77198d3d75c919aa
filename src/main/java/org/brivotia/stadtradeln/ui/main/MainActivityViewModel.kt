/*
 * Keeps MainActivity's user, settings and track list, and runs account, sync and delete work in
 * viewModelScope on the main thread. The user id comes from the first AccountManager account of
 * the app's type and is held in userId. uinfo follows userId through switchMap, so refresh and
 * logout reload the user info just by setting it. allTracks is first filled from the local
 * database by refresh and then replaced by the merged list from triggerSync. Work that needs the
 * server goes through withToken, which turns every failure except cancellation into null.
 */
package org.brivotia.stadtradeln.ui.main

import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.res.Resources
import android.webkit.CookieManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.LoginRequiredException
import org.brivotia.stadtradeln.auth.SrAuthenticator
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.data.AccessToken
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.flipMapTheme
import org.brivotia.stadtradeln.data.getOrDefault
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.Uinfo
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl
import org.brivotia.stadtradeln.data.service.TrackService
import org.brivotia.stadtradeln.net.OauthRepository

/**
 * State of MainActivity's pages: the logged-in user, the app settings and the user's tracks.
 */
class MainActivityViewModel(
    private val accountManager: AccountManager,
    oauthRepository: OauthRepository,
    private val uinfoDao: UinfoDao,
    private val appSettingsDao: AppSettingsDao,
    trackDao: TrackDao,
    resources: Resources
) : ViewModel() {
    private val trackRepository = SrTrackRepositoryImpl(trackDao)

    /**
     * User id of the account, null without one. Set again by [refresh].
     */
    private val userId = MutableLiveData(accountUserId())

    /**
     * Without an account uinfo gets a fixed null LiveData instead of a query, so observers see
     * null at once.
     */
    val uinfo: LiveData<Uinfo?> = userId.switchMap { id ->
        if (id == null) MutableLiveData<Uinfo?>(null) else uinfoDao.findByUidAsLiveData(id)
    }
    val appSettings: LiveData<AppSettings?> = appSettingsDao.getAsLiveData()
    val chatUnread: LiveData<Int> = MutableLiveData(0)

    private val _allTracks = MutableLiveData<List<Track>>()
    val allTracks: LiveData<List<Track>> = _allTracks

    /**
     * Only the first account of the type counts; a missing or non-numeric user id gives null, the
     * same as having no account.
     */
    private fun accountUserId(): Int? =
        accountManager.getAccountsByType(SrAuthenticator.ACCOUNT_TYPE).firstOrNull()?.let {
            accountManager.getUserData(it, SrAuthenticator.KEY_USER_ID)?.toIntOrNull()
        }

    /**
     * Runs [block] on the IO dispatcher with the account's token. Without a token (login
     * required, network error or any other failure) the result is null.
     */
    private suspend fun <T> withToken(activity: SrActivity, block: suspend (token: String, userId: Int) -> T): T? {
        return try {
            withContext(Dispatchers.IO) {
                val token: AccessToken = getActiveSrAuthToken(
                    accountManager,
                    activity,
                    appSettingsDao.getOrDefault()
                )
                // With a null access token the block is skipped and the result is null, as for the
                // failures below.
                token.accessToken?.let { block(it, token.userId) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: LoginRequiredException) {
            null
        } catch (e: NetworkErrorException) {
            null
        } catch (e: Exception) {
            // Only unexpected failures are logged; login-required and network failures return null
            // quietly.
            SrLog.e(TAG, "${e.message}: ${e.stackTraceToString()}")
            null
        }
    }

    /**
     * Reloads the user and shows the stored tracks; the kilometre book's entries are merged into
     * them by [triggerSync].
     */
    fun refresh(activity: SrActivity) {
        viewModelScope.launch {
            val id = accountUserId()
            // Set even when unchanged: the user info is queried anew, so a row that the login
            // stored through its own database instance shows up.
            userId.value = id
            // Tracks recorded without a user carry user id 0.
            _allTracks.value = trackRepository.getTracks(id ?: 0)
        }
    }

    /**
     * Sends the unsynced local tracks to the kilometre book and shows the merged list.
     */
    fun triggerSync(activity: SrActivity) {
        viewModelScope.launch {
            // A null result, from a missing token or any failure, leaves the shown list as it was.
            withToken(activity) { token, tokenUserId ->
                TrackService.sync(activity, token, tokenUserId)
            }?.let { _allTracks.value = it }
        }
    }

    /**
     * Keeps the user's city, state and school campaign flag in the app settings, which choose
     * the sponsor logo on the next start.
     */
    fun updateSplashInfo(info: Uinfo) {
        viewModelScope.launch {
            val stored = appSettingsDao.get()
            // Without a stored row the defaults receive the three fields, so the comparison below
            // with null always differs and the row gets written.
            val settings = (stored ?: AppSettings.default()).copy(
                lastCityId = info.city_id,
                lastFstate = info.fstate,
                hasB2s = info.has_b2s
            )
            // A stored row with the same city, state and flag is not written again.
            if (settings != stored) appSettingsDao.insert(settings)
        }
    }

    fun flipMapTheme() {
        viewModelScope.launch { appSettingsDao.flipMapTheme() }
    }

    /**
     * Opens the login screen; unless [force]d only when no account is logged in.
     */
    fun login(activity: SrActivity, force: Boolean) {
        // The launcher is the activity's, so the login's result goes back to the activity.
        if (force || accountUserId() == null) {
            activity.activityResultLauncher.launch(LoginActivity.buildIntent(activity))
        }
    }

    /**
     * Removes the app's account and the capture service's one, their stored tokens and user info
     * and the web session, then calls [callback] on the main thread.
     */
    fun logout(activity: Activity, callback: () -> Unit) {
        viewModelScope.launch {
            // The id is read before the accounts are removed, because accountUserId finds nothing
            // afterwards.
            val id = accountUserId()
            (accountManager.getAccountsByType(SrAuthenticator.ACCOUNT_TYPE) +
                accountManager.getAccountsByType(SrAuthenticator.CYFACE_TYPE)).forEach {
                accountManager.removeAccountExplicitly(it)
            }
            // commit() writes the cleared preferences synchronously before the user info is
            // deleted.
            SrPreferences.get(activity).edit().clear().commit()
            // Lookup and delete are both skipped when there was no user id or no stored row.
            id?.let { uinfoDao.findByUid(it) }?.let { uinfoDao.delete(it) }
            // Null switches uinfo to the fixed null LiveData.
            userId.value = null
            // callback runs from the cookie removal's completion, so the web session is gone by
            // then.
            CookieManager.getInstance().removeAllCookies { callback() }
        }
    }

    /**
     * Deletes the track from the kilometre book and locally. Without a token only a track that
     * never reached the book is deleted (locally). [callback] gets whether it was deleted.
     */
    fun deleteTrack(activity: SrActivity, localId: Long, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val track = trackRepository.getTrack(localId)
            // For example, a missing track gives false. With a token, TrackService.deleteTrack
            // decides the result. Without a token, or if the server call fails, a track with
            // entry_id null is deleted locally and gives true, while one with an entry_id is kept
            // and gives false.
            val deleted = when {
                track == null -> false
                else -> withToken(activity) { token, _ -> TrackService.deleteTrack(activity, token, track) }
                    ?: (track.entry_id == null).also { if (it) trackRepository.deleteTrack(localId) }
            }
            callback(deleted)
        }
    }

    /**
     * Stand-in for the store's in-app review, an outside service that is not rebuilt here: it
     * asks for no rating and shows nothing.
     */
    fun doRating(activity: Activity) {
    }

    companion object {
        private const val TAG = "MAIN_VIEW_MODEL"
    }
}
