/*
 * Base class for API repositories. At construction it reads the endpoint URLs and credentials from
 * string resources, and each instance lazily builds one OkHttp client. newCall turns a request
 * into a suspending call. It first passes the request through addAuthorisationIfNeeded, which
 * chooses no auth header, Basic credentials plus API key, a Bearer token, or the API key alone,
 * based on the path and on whether accessToken is set. The enqueue callback then maps network
 * failures and HTTP status codes to a resumed body string, to null, or to a thrown exception.
 * accessToken is mutable state read on every request, so setting it changes the headers of later
 * calls.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrLog

abstract class SrApiRepository(protected val target: Target, resources: Resources) {

    companion object {
        const val TAG = "API_NETWORKING"
    }

    /**
     * Each resource value is read once at construction and then kept in a plain field.
     */
    val apiUrl = resources.getString(R.string.sr_api_url)
    val apiUser = resources.getString(R.string.sr_api_user)
    val apiPassword = resources.getString(R.string.sr_api_pw)
    val apiKey = resources.getString(R.string.sr_api_key)

    val oauthUrl = resources.getString(R.string.sr_auth_url)
    val oauthClientId = resources.getString(R.string.sr_auth_client_id)
    val oauthClientSecret = resources.getString(R.string.sr_auth_client_secret)
    val oauthScope = resources.getString(R.string.sr_auth_scope)

    /**
     * Built on first access rather than in the constructor. The authenticator holds only a weak
     * reference, so the client does not keep this repository reachable, and authenticate returns
     * null once the repository has been collected.
     */
    protected val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()

        builder.authenticator(SrAuthenticator(WeakReference(this)))
        builder.build()
    }

    /**
     * An empty string means no token, and addAuthorisationIfNeeded then falls back to sending the
     * API key alone.
     */
    var accessToken: String = ""
    var refreshToken: String = ""

    /**
     * These are initialised after apiUrl and oauthUrl because initialisers run in declaration
     * order. Overriding authUrl changes which request paths get no auth header at all.
     */
    open val baseUrl: String = apiUrl
    open val authUrl: String = oauthUrl

    class SrAuthenticator(private val parent: WeakReference<SrApiRepository>) : Authenticator {

        /**
         * Returning null makes OkHttp stop and deliver the current response. A 401 therefore
         * reaches onResponse and becomes Unauthorized. For any other challenge the request is
         * re-sent with headers recomputed by addAuthorisationIfNeeded.
         */
        override fun authenticate(route: Route?, response: Response): Request? {
            if (response.code == 401) {
                return null
            }
            if (parent.get() == null) {
                return null
            }
            return parent.get()?.addAuthorisationIfNeeded(response.request)
        }
    }

    enum class Target {
        LOCAL, STAGE, STABLE, BETA;

        companion object {
            /**
             * Always returns STABLE, whatever the build.
             */
            fun valueOfFlavour(): Target {
                return STABLE
            }
        }
    }

    val requestBuilder: Request.Builder = Request.Builder()

    /**
     * Returns a rebuilt request with auth headers, or the original request unchanged for auth
     * paths. The labelled run lets the auth-path case jump to the final return while the other
     * branches return the built copy. Example: path /v1/app/log_error gets Api-Key plus both Basic
     * headers, and any other path with a token set gets only a Bearer header.
     */
    fun addAuthorisationIfNeeded(request: Request): Request {
        run repository@{
            val builder = request.newBuilder()
            // Any request which contains the endpoint auth is used for authentication, and
            //  should not contain an Auth header at all.
            if (request.url.encodedPath.contains(authUrl)) {
                // Leaves only the run block and falls through to return the untouched request.
                return@repository
            }

            if (request.url.encodedPath.contains("/v1/app/track_secret_activation") ||
                request.url.encodedPath.contains("/v1/app/log_error")
            ) {
                // These two endpoints require username+password, not the OAuth token
                addApiKey(builder)
                addApiCredentials(builder)
                return builder.build()
            }

            // Any request which doesn't contain the endpoint auth should either use
            //  a) the oauth token, if available
            if (accessToken != "") {
                // Example: a token "ab\ncd " is trimmed to "ab\ncd" and then becomes "Bearer
                // abcd". header replaces any Authorization value already on the request.
                builder.header(
                    "Authorization",
                    "Bearer " + accessToken.trim().replace("\n", "")
                )
            } else {
                // b) just the api key, if a) is not available
                addApiKey(builder)
            }
            return builder.build()
        }
        return request
    }

    private fun addApiCredentials(builder: Request.Builder) {
        // Both headers carry the same Basic value built from apiUser and apiPassword.
        builder.header("Authorization", Credentials.basic(apiUser, apiPassword))
        builder.header("AuthorizationApp", Credentials.basic(apiUser, apiPassword))
    }

    private fun addApiKey(builder: Request.Builder) {
        builder.header("Api-Key", apiKey)
    }

    /**
     * Suspends until the enqueued call finishes. It resumes with the body text for codes below
     * 400, or null if there is no body. Unknown host and socket timeout also resume with null.
     * Specific 4xx codes and 5xx throw typed exceptions, other 4xx codes throw RuntimeException,
     * and other I/O failures rethrow their IOException.
     */
    suspend fun newCall(request: Request): String? = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(addAuthorisationIfNeeded(request))

        // Cancelling the coroutine also cancels the HTTP call, and exceptions from cancel are
        // swallowed so that cancellation itself cannot fail.
        continuation.invokeOnCancellation {
            try {
                call.cancel()
            } catch (ex: Exception) {
                // Ignore cancel exception
            }
        }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                SrLog.w(
                    TAG,
                    String.format("Request \"%s\" failed; Message: %s", request.url, e.message)
                )
                // Unreachable hosts and timeouts resume with null rather than throwing, so callers
                // can treat them as "no result". Other I/O errors propagate only while the
                // coroutine is still active.
                when (e) {
                    is UnknownHostException, is SocketTimeoutException ->
                        continuation.resume(null)
                    else -> {
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(e)
                        }
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Branch order matters: the exact codes are tested before the >= 500 and > 399
                // ranges. So 403 becomes AuthenticationDenied, while 404 falls through to the
                // generic branch.
                when {
                    response.code == 409 -> {
                        // string() consumes the body, and here it is read only for the log
                        // message.
                        SrLog.w(
                            TAG,
                            String.format(
                                "Request \"%s\" Requires Username login; Message: %s; Response: %s",
                                request.url,
                                response.message,
                                response.body?.string() ?: ""
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(RequiresUsernameLogin(target))
                        }
                    }

                    response.code == 403 -> {
                        SrLog.w(
                            TAG,
                            String.format(
                                "Request \"%s\" Authentication Denied; Message: %s; Response: %s",
                                request.url,
                                response.message,
                                response.body?.string() ?: ""
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(AuthenticationDenied(target))
                        }
                    }

                    response.code == 401 -> {
                        SrLog.w(
                            TAG,
                            String.format(
                                "Request \"%s\" Unauthorized; Message: %s; Response: %s",
                                request.url,
                                response.message,
                                response.body?.string() ?: ""
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(Unauthorized(target))
                        }
                    }

                    response.code == 400 -> {
                        SrLog.w(
                            TAG,
                            String.format(
                                "Request \"%s\" with invalid username/password combo; Message: %s; Response: %s",
                                request.url,
                                response.message,
                                response.body?.string() ?: ""
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(WrongPassword(target))
                        }
                    }

                    // Every code from 500 upward becomes ServerSideError, which, unlike the
                    // auth-related exceptions, is created without a target.
                    response.code >= 500 -> {
                        SrLog.e(
                            TAG,
                            String.format(
                                "Request \"%s\" Server Side Error %d: %s; Response: %s",
                                request.url,
                                response.code,
                                response.message,
                                response.body?.string() ?: ""
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(ServerSideError())
                        }
                    }

                    // Catches the remaining 4xx codes, such as 404 or 422, and puts the body text
                    // into both the log and the exception message.
                    response.code > 399 -> {
                        // The body can only be read once
                        val responseBody = response.body?.string() ?: ""
                        SrLog.w(
                            TAG,
                            String.format(
                                "Request \"%s\" Unexpected Response Code: %d; Message: %s; Response: %s",
                                request.url,
                                response.code,
                                response.message,
                                responseBody
                            )
                        )
                        if (!continuation.isCancelled) {
                            continuation.resumeWithException(
                                RuntimeException(
                                    String.format(
                                        "Url: %s; Code: %d; Message: %s; Response: %s",
                                        request.url,
                                        response.code,
                                        response.message,
                                        responseBody
                                    )
                                )
                            )
                        }
                    }

                    else -> {
                        // Any code below 400 counts as success, including a 3xx that reaches the
                        // callback unfollowed.
                        continuation.resume(response.body?.string())
                    }
                }
            }
        })
    }
}
