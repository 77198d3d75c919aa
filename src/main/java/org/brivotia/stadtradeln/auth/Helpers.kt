/*
 * Fetches an access token for the app's account through Android's AccountManager, letting
 * concurrent callers share one request. getActiveSrAuthToken queues each caller's continuation in
 * waitingContinuations, and only the caller at the head of the queue starts the request.
 * handleAccountManagerResponse then empties the queue, resuming every waiter with the token, with
 * a LoginRequiredException carrying the authenticator's intent, or with the failure. The remaining
 * helpers invalidate tokens and clear the stored expiry of each logged-in user, build an
 * AccessToken from a result bundle, strip target suffixes from account names, and compute map
 * bounds for a MultiLineString.
 */
package org.brivotia.stadtradeln.auth

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import androidx.annotation.VisibleForTesting
import com.mapbox.geojson.MultiLineString
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.data.AccessToken
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp

const val CODE_LOGIN = 3249506
const val CODE_WEBVIEW = 3249507

const val FIELD_LAUNCH_LOGIN = "launch_login"
const val FIELD_LAUNCH_WEBVIEW = "launch_webview"
const val FIELD_CODE = "request_code"

const val LOGIN_REQUEST = 304968
const val CODE_REACTIVATE_REQUEST = 304967

/**
 * The head of this queue is the caller whose request is in flight. Every branch of
 * handleAccountManagerResponse empties the queue, so the next caller starts a fresh request.
 */
val waitingContinuations = ConcurrentLinkedQueue<Continuation<AccessToken>>()

@SuppressLint("NewApi")
@Suppress("DEPRECATION")
private fun handleAccountManagerResponse(
    future: AccountManagerFuture<Bundle>,
    userId: Int
) {
    try {
        // AccountManagerFuture.result blocks until the authenticator answers and throws on failure
        // or cancellation. Those exceptions are caught below and passed to the waiters.
        val bundle = future.result
        // A KEY_INTENT entry means the authenticator needs user interaction instead of returning a
        // token. The intent travels inside the exception so the caller can start it.
        if (bundle.containsKey(AccountManager.KEY_INTENT)) {
            // API 33 added the typed getParcelable overload, and older releases need the
            // deprecated one. This split is the reason for the suppressions on the function.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(AccountManager.KEY_INTENT, Intent::class.java)
            } else {
                bundle.getParcelable(AccountManager.KEY_INTENT)
            }
            if (intent != null) {
                while (waitingContinuations.isNotEmpty()) {
                    waitingContinuations.remove().resumeWithException(
                        LoginRequiredException("login required", intent)
                    )
                }
            } else {
                while (waitingContinuations.isNotEmpty()) {
                    waitingContinuations.remove().resumeWithException(
                        Exception("unhandled login error")
                    )
                }
            }
        } else {
            val token = accessTokenFromBundle(bundle, userId)
            while (waitingContinuations.isNotEmpty()) {
                waitingContinuations.remove().resume(token)
            }
        }
    } catch (e: Exception) {
        // Every waiter is failed here, so no continuation stays suspended after an error.
        while (waitingContinuations.isNotEmpty()) {
            waitingContinuations.remove().resumeWithException(e)
        }
    }
}

suspend fun getActiveSrAuthToken(
    accountManager: AccountManager,
    activity: SrActivity,
    appSettings: AppSettings
): AccessToken {
    // Reading the future blocks, and AccountManager refuses blocking calls on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("Never request Token on Main Thread")
    }
    try {
        val accounts = accountManager.getAccountsByType(SrAuthenticator.ACCOUNT_TYPE)
        if (accounts.isEmpty()) {
            throw LoginRequiredException("login required", null)
        }
        // Only the first account is used. Its stored user id is parsed and placed in the returned
        // token.
        val userId = accountManager.getUserData(accounts[0], SrAuthenticator.KEY_USER_ID)?.toInt()!!
        return suspendCoroutine { continuation ->
            // only the first waiting caller triggers the actual token request; a caller queued
            // behind another is resumed when that request drains the queue
            waitingContinuations.add(continuation)
            // The check uses identity. If the queue was empty before the add, peek returns this
            // continuation and this caller becomes the first waiter.
            val firstWaiter = waitingContinuations.peek() === continuation
            if (firstWaiter) {
                // notifyAuthFailure is false and no callback is passed, so the result is read
                // synchronously from the future. The handler uses the current looper, or the main
                // looper if there is none.
                val future = accountManager.getAuthToken(
                    accounts[0],
                    SrAuthenticator.SR_TOKEN_TYPE,
                    Bundle.EMPTY,
                    false,
                    null,
                    Handler(Looper.myLooper() ?: Looper.getMainLooper())
                )
                // This runs inside the suspendCoroutine block, so the continuation may already be
                // resumed before the block returns.
                handleAccountManagerResponse(future, userId)
            }
        }
    } catch (e: LoginRequiredException) {
        // The login screen is shown again only if the last dismissal was over one minute ago.
        // The exception is rethrown either way.
        if (Calendar.getInstance().timeInMillis -
            appSettings.dismissedLogin.timeInMillis > DateUtils.MINUTE_IN_MILLIS
        ) {
            // Execution reaches this branch only when the last dismissal is more than 60000 ms
            // old. For example, a dismissal 30 s ago gives 30000 ms, so no screen is launched.
            if (e.intent != null) {
                activity.startActivity(e.intent)
            } else {
                val launchIntent = LoginActivity.buildIntent(activity)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(launchIntent)
            }
        }
        throw e
    } catch (e: IOException) {
        SrLog.w(
            "MAIN_AUTH",
            "Retrieval of token failed with network error: ${e.message}: ${e.stackTraceToString()}"
        )
        // Any waiters still queued fail with this same wrapped exception before it is thrown to
        // this caller.
        val exception = NetworkErrorException(e)
        while (waitingContinuations.isNotEmpty()) {
            waitingContinuations.remove().resumeWithException(
                exception
            )
        }
        throw exception
    } catch (e: Exception) {
        SrLog.e("MAIN_AUTH", "${e.message}: ${e.stackTraceToString()}")
        throw e
    }
}

/**
 * Sets the stored expiry of every logged-in user to timestamp 0, then invalidates the token for
 * the app's account type. If the preferences are null, only the AccountManager call runs.
 */
fun AccountManager.invalidateAuthToken(token: String) {
    val prefs = SrPreferences.sharedPreferences
    val edit = prefs?.edit()
    if (edit != null) {
        for (user in SrPreferences.getLoggedInUsers()) {
            SrPreferences.setAccessTokenExpires(edit, user, calendarFromMillisecondTimestamp(0L))
        }
        edit.apply()
    }
    this.invalidateAuthToken(SrAuthenticator.ACCOUNT_TYPE, token)
}

private fun accessTokenFromBundle(bundle: Bundle, userId: Int): AccessToken {
    // The token and the account name may each be null if the bundle lacks them. The name is passed
    // through cleanAccName.
    return AccessToken(
        bundle.getString(AccountManager.KEY_AUTHTOKEN),
        userId,
        bundle.getString(AccountManager.KEY_ACCOUNT_NAME)?.let { cleanAccName(it) },
        null
    )
}

/**
 * Removes each target name preceded by a space wherever it appears in the string. For example, the
 * name followed by " " and STAGE becomes just the name.
 */
@VisibleForTesting
fun cleanAccName(rawName: String): String {
    // strip the API target suffixes from the account name
    return rawName.replace(" ${SrApiRepository.Target.STAGE}", "")
        .replace(" ${SrApiRepository.Target.LOCAL}", "")
        .replace(" ${SrApiRepository.Target.STABLE}", "")
        .replace(" ${SrApiRepository.Target.BETA}", "")
}

/**
 * Requires at least one line with at least one point, otherwise the index or first() throws. The
 * bounds start as a single point and grow with each included coordinate.
 */
fun calculateLatLngBounds(mls: MultiLineString): LatLngBounds {
    // start with the first point of the first line
    val coord = mls.lineStrings()[0].coordinates()

    val start = coord.first()
    var bounds = LatLngBounds.from(start.latitude(), start.longitude(), start.latitude(), start.longitude())

    for (lineString in mls.lineStrings()) {
        for (coordinate in lineString.coordinates()) {
            bounds = bounds.include(LatLng(coordinate.latitude(), coordinate.longitude()))
        }
    }

    return bounds
}
