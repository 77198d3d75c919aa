/*
 * Replaces Robolectric's token handling in `AccountManager` with a call to the authenticator the
 * manifest registers. `getAuthToken` looks up that authenticator, hands it the response object of
 * a new `ResponseFuture`, and returns the future. The future blocks in `getResult` until the
 * authenticator reports a result or an error. `authenticatorFor` finds the service by reading each
 * candidate's authenticator XML and binds it on the main looper, waiting from other threads.
 */
package org.brivotia.stadtradeln

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager

/**
 * The host's part of the AccountManager. Robolectric's AccountManager keeps accounts but answers
 * token requests itself; on a device the system hands them to the authenticator service that the
 * manifest registers for the account's type. This shadow does the same, so the app's
 * SrAuthenticator answers through SrAuthenticatorService.
 */
@Implements(AccountManager::class)
class RoutingAccountManagerShadow : ShadowAccountManager() {

    /**
     * Options default to an empty `Bundle`. The answer comes only through the returned future,
     * since `callback` and `handler` are not used here.
     */
    @Implementation
    override fun getAuthToken(account: Account, authTokenType: String, options: Bundle?,
                              notifyAuthFailure: Boolean, callback: AccountManagerCallback<Bundle>?,
                              handler: Handler?): AccountManagerFuture<Bundle> =
        ResponseFuture().also { future ->
            authenticatorFor(account.type).getAuthToken(future.response, account, authTokenType, options ?: Bundle())
        }

    /** Each answer of the authenticator completes the future, as the system's response would. */
    class ResponseFuture : AccountManagerFuture<Bundle> {
        /**
         * The latch opens once, on the first result or error.
         */
        private val done = CountDownLatch(1)
        private var bundle: Bundle? = null

        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { bundle = value; done.countDown() }
            // A continued request leaves the future open, waiting for a later result.
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) {
                // An error becomes a bundle with the same error keys `AccountManager` uses, so
                // callers read both cases from `getResult`.
                bundle = Bundle().apply {
                    putInt(AccountManager.KEY_ERROR_CODE, errorCode)
                    putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage)
                }
                done.countDown()
            }
        }

        /**
         * The future can never be cancelled; only an answer completes it.
         */
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = done.count == 0L
        override fun getResult(): Bundle = getResult(30, TimeUnit.SECONDS)
        override fun getResult(timeout: Long, unit: TimeUnit): Bundle {
            // If no answer arrives within the timeout, `check` throws `IllegalStateException`
            // instead of returning null.
            check(done.await(timeout, unit)) { "no answer from the authenticator" }
            return bundle!!
        }
    }

    companion object {
        /**
         * The authenticator of the service that the manifest registers for [accountType], bound as
         * the system binds it (on the main thread).
         */
        fun authenticatorFor(accountType: String): IAccountAuthenticator {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
            // `GET_META_DATA` is needed so that `loadXmlMetaData` can find the authenticator XML
            // of each service.
            val service = app.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
                .map { it.serviceInfo }
                .firstOrNull { info ->
                    info.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)?.let { xml ->
                        while (xml.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                            if (xml.name == AccountManager.AUTHENTICATOR_ATTRIBUTES_NAME) {
                                return@let xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType") == accountType
                            }
                        }
                        // A service whose XML has no such element does not match.
                        false
                    } ?: false
                } ?: throw IllegalStateException("no authenticator registered for $accountType")
            shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
            @Suppress("UNCHECKED_CAST")
            val serviceClass = Class.forName(service.name) as Class<Service>
            // Robolectric creates the service and calls its `onBind`; a null binder fails at once.
            val bind = { Robolectric.buildService(serviceClass, intent).create().get().onBind(intent)!! }
            // Binding must run on the main looper. From another thread it is posted there, and the
            // caller waits up to 30 s.
            val binder = if (Looper.myLooper() == Looper.getMainLooper()) bind() else {
                var result: android.os.IBinder? = null
                val latch = CountDownLatch(1)
                Handler(Looper.getMainLooper()).post { result = bind(); latch.countDown() }
                check(latch.await(30, TimeUnit.SECONDS)) { "main looper did not run" }
                result!!
            }
            // Wraps the service's binder in the `IAccountAuthenticator` interface the future's
            // response is passed to.
            return IAccountAuthenticator.Stub.asInterface(binder)
        }
    }
}
