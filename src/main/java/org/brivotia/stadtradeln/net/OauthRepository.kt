/*
 * Exchanges a user's credentials or a refresh token with the OAuth endpoints, and fetches user
 * info. Every method follows the same path: it configures the inherited request builder with a URL
 * under authUrl or apiUrl, attaches a form body where one is needed, builds the request, and
 * returns whatever newCall yields as a nullable string. Both token methods post to the same
 * access_token endpoint and differ only in grant_type and the fields they send.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody

class OauthRepository(target: Target, resources: Resources) : SrApiRepository(target, resources) {

    /**
     * Swapping username and password for a authorization code
     */
    suspend fun getAuthorizationCode(username: String, password: String): String? {
        // The blocking network call runs on the IO dispatcher so it does not tie up the caller's
        // thread, and the value of the lambda becomes the method's result.
        return withContext(Dispatchers.IO) {
            val request = requestBuilder.apply {
                url("${authUrl}/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&state=1")
                post(FormBody.Builder()
                        .add("username", username)
                        .add("password", password)
                        .add("client_id", oauthClientId)
                        .add("client_secret", oauthClientSecret)
                        .build())
            }.build()
            newCall(request)
        }
    }

    /**
     * Swapping username and password for a token via the password grant
     */
    suspend fun getTokenFromPasswordFlow(username: String, password: String): String? {
        return withContext(Dispatchers.IO) {
            val request = requestBuilder.apply {
                url("${authUrl}/oauth/access_token")
                // Unlike the authorize request, this body names the password grant type and also
                // sends the inherited scope.
                post(FormBody.Builder()
                        .add("grant_type", "password")
                        .add("username", username)
                        .add("password", password)
                        .add("client_id", oauthClientId)
                        .add("client_secret", oauthClientSecret)
                        .add("scope", oauthScope)
                        .build())
            }.build()
            newCall(request)
        }
    }

    suspend fun refreshAccessToken(refreshToken: String): String? {
        return withContext(Dispatchers.IO) {
            val request = requestBuilder.apply {
                url("${authUrl}/oauth/access_token")
                // The refresh grant sends only the refresh token and client fields, with no
                // username, password or scope.
                post(FormBody.Builder()
                        .add("grant_type", "refresh_token")
                        .add("refresh_token", refreshToken)
                        .add("client_id", oauthClientId)
                        .add("client_secret", oauthClientSecret)
                        .build())
            }.build()
            newCall(request)
        }
    }

    suspend fun getUinfo(): String? {
        return withContext(Dispatchers.IO) {
            val request = requestBuilder.apply {
                // This is the only request aimed at apiUrl instead of authUrl, and it sends no
                // body; this method adds no token or header of its own.
                url("${apiUrl}/v1/oauth/uinfo")
                get()
            }.build()
            newCall(request)
        }
    }
}
