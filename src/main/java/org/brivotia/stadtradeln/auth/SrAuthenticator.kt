/*
 * Implements the Android account authenticator for this app's own account type and forwards
 * requests for the "de.cyface" type to a lazily kept MovebisAuthenticator. For its own accounts,
 * the account password holds a small JSON record of login name and expiry, built and read by the
 * companion helpers. getAuthToken checks the token expiry times kept in SrPreferences, returns the
 * cached access token while valid, refreshes it over OAuth while the refresh token is valid, and
 * otherwise answers with an intent that leads the user to the login screen. Results for its own
 * accounts go through the response callback, so those paths return null.
 */
package org.brivotia.stadtradeln.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import de.cyface.synchronization.MovebisAuthenticator
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.data.OauthToken
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.Unauthorized

class SrAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

    /**
     * Nullable so requireMovebisAuthentication can build a new instance if this ever holds null;
     * every Cyface call goes through that method, never this field directly.
     */
    private var movebisAuthenticator: MovebisAuthenticator? =  MovebisAuthenticator(context)
    /**
     * The application context serves AccountManager, SrPreferences, resources and the login
     * intents.
     */
    private val context = context.applicationContext
    private val srLog = SrLog.getInstance()



    companion object {
        val ACCOUNT_TYPE = "org.brivotia.stadtradeln.auth.SrAuthenticator"
        val SR_TOKEN_TYPE = "SrOauthToken"
        val RADAR_TOKEN_TYPE = "RadarOauthToken"
        val SR_ACCOUNT_FEATURE = "SrOauth"
        val CYFACE_TYPE = "de.cyface"
        val TAG = "SrAuthenticator"

        val KEY_USER_ID = "user_id"

        // Serialises the record stored as the account password, e.g. username "rider" with an
        // expiry of 1000 ms gives {"username":"rider","expires":1000}.
        fun buildStoredToken(username: String, expires: Calendar): JSONObject {
            val jo = JSONObject()
            jo.put("username", username)
            jo.put("expires", expires.timeInMillis)
            return jo
        }

        // Reverses buildStoredToken; a missing "username" or "expires" key throws JSONException
        // from org.json.
        fun parseStoredToken(stored: String): Pair<String,Long> {
            val jo = JSONObject(stored)
            return Pair(jo.getString("username"), jo.getLong("expires"))
        }
    }

    override fun editProperties(
        response: AccountAuthenticatorResponse?,
        accountType: String?
    ): Bundle {
        TODO("Not yet implemented")
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        // Only this authenticator's own type may be added; anything else gets an error bundle, not
        // the login intent.
        if (accountType != ACCOUNT_TYPE) {
            return Bundle().also {
                it.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST)
                it.putString(AccountManager.KEY_ERROR_MESSAGE, "Wrong AccountType")
            }
        }

        return buildNewLoginResonse()
    }

    override fun confirmCredentials(
        accountAuthenticatorResponse: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle {
        TODO("Not yet implemented")
    }

    override fun getAuthToken(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle? {
        // Cyface accounts are handled entirely by the delegate, before the own-type check below
        // would reject them.
        if (account.type == CYFACE_TYPE) {
            return requireMovebisAuthentication().getAuthToken(accountAuthenticatorResponse, account, authTokenType, options)
        }

        if (account.type != ACCOUNT_TYPE) {
            srLog.w(TAG, "Called with Unknown account Type %s".format(account.type))
            return Bundle().also {
                it.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST)
                it.putString(AccountManager.KEY_ERROR_MESSAGE, "Wrong AccountType")
            }
        }

        // Results for this account type are delivered through the response callback
        val accountManager = AccountManager.get(context)
        // The password must be set, or `!!` throws; the second value taken here is the record's
        // "expires" field.
        val (loginname, user_id) = parseStoredToken(accountManager.getPassword(account)!!)
        val prefs = SrPreferences.get(context)

        val nowIsoString: Calendar = Calendar.getInstance()
        // Calendar is Comparable, so `>` is compareTo: an access-token expiry still in the future
        // means the stored token is answered without any network call.
        if (SrPreferences.getAccessTokenExpires(loginname) > nowIsoString) {
            srLog.d(TAG, "Access Token still valid till ${SrPreferences.getAccessTokenExpires(loginname)}")
            accountAuthenticatorResponse.onResult(bundleWithAccessToken(loginname, account.type, user_id))
            return null
        }

        // Reached only when the access token has expired; a refresh is tried only while the
        // refresh token has not expired.
        if (SrPreferences.getRefreshTokenExpires(loginname) > Calendar.getInstance()) {

            srLog.d(TAG, "Access Expired, Refresh Token still valid till ${SrPreferences.getRefreshTokenExpires(loginname)}")
            try {
                // runBlocking blocks the calling thread until the suspend refresh finishes,
                // because this override must answer synchronously.
                val oauthToken: OauthToken = runBlocking { refreshToken(loginname)}

                // Passes a new password record whose expiry comes from the refreshed token.
                accountManager.addAccountExplicitly(account, buildStoredToken(loginname, oauthToken.expires).toString(), null)
                // Reads the access-token expiry that refreshToken just committed to preferences.
                accountAuthenticatorResponse.onResult(bundleWithAccessToken(loginname, account.type, SrPreferences.getAccessTokenExpires(loginname).timeInMillis))
                return null

            } catch (e: Unauthorized) {
                // The server rejected the refresh token, so the only way on is a fresh login.
                srLog.w(TAG, "Refresh token rejected as Invalid, requesting the user to log in again")
                accountAuthenticatorResponse.onResult(buildNewLoginResonse())
                return null
            } catch (e: NetworkErrorException) {
                Log.e(TAG, "Network Error during Token Refresh", e)
                srLog.e(TAG, "Network Error during Token Refresh")
                // Rethrown so AccountManager reports a network error instead of sending the user
                // to log in.
                throw e
            } catch (e: Exception) {
                // Any other failure is only logged and falls through to the login prompt below.
                srLog.e(TAG, "Error during Token Refresh, Trace: ${e.stackTraceToString()}")
            }

        }

        srLog.v(TAG, "Refresh token Expired, requesting the user to log in again")
        accountAuthenticatorResponse.onResult(buildNewLoginResonse())
        return null
    }

    /**
     * Loads the stored refresh token, sends it to the target instance, parses the JSON reply into
     * an OauthToken and saves it; a null reply is turned into NetworkErrorException, which
     * getAuthToken rethrows.
     */
    private suspend fun refreshToken(loginname: String): OauthToken {
        val targetInstance = SrPreferences.getTargetInstance()
        val oauth = OauthRepository(targetInstance, context.resources)
        val refresh_token: String = SrPreferences.getRefreshToken(loginname)
        val jsonResonse = oauth.refreshAccessToken(refresh_token) ?: throw NetworkErrorException()
        val oauthResponse = JSONObject(jsonResonse)
        val oauthToken: OauthToken = OauthToken.from(oauthResponse)

        val prefs = SrPreferences.get(context)
        val editor = prefs.edit()
        SrPreferences.setFromOauthToken(editor, loginname, oauthToken)
        // commit writes synchronously, so the preference reads right after this call in
        // getAuthToken already see the new token and expiry.
        editor.commit()

        oauth.accessToken = oauthToken.accessToken
        return oauthToken
    }

    /**
     * The bundle carries no token, only KEY_INTENT, which tells AccountManager to have the caller
     * start that activity.
     */
    private fun buildNewLoginResonse(): Bundle {
        val result = Bundle()

        val loginIntent = LoginActivity.buildIntent(context).also {
            // Needed because the intent may be started from outside an activity context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The login intent is wrapped inside a MainActivity launch intent, not sent on its own.
        result.putParcelable(AccountManager.KEY_INTENT, MainActivity.buildLaunchLoginIntent(context, loginIntent))
        return result
    }

    /**
     * The token itself is always read fresh from SrPreferences; the third argument is only used as
     * the expiry value.
     */
    private fun bundleWithAccessToken(loginname: String, type: String, user_id: Long): Bundle {
        val result = Bundle()
        result.putString(AccountManager.KEY_ACCOUNT_NAME, loginname)
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, type)
        result.putString(AccountManager.KEY_AUTHTOKEN, SrPreferences.getAccessToken(loginname))

        // KEY_CUSTOM_TOKEN_EXPIRY exists only from API 23, so older versions get the bundle
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result.putLong(AbstractAccountAuthenticator.KEY_CUSTOM_TOKEN_EXPIRY, user_id)
        }

        return result
    }

    override fun getAuthTokenLabel(authTokenType: String): String {
        return "Stadtradeln Oauth"
    }

    override fun updateCredentials(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle {
        if (account.type == CYFACE_TYPE) {
            return requireMovebisAuthentication().updateCredentials(accountAuthenticatorResponse, account, authTokenType, options)
        }

        TODO("Not yet implemented")
    }

    override fun hasFeatures(
        accountAuthenticatorResponse: AccountAuthenticatorResponse,
        account: Account,
        features: Array<out String>
    ): Bundle {
        if (account.type == CYFACE_TYPE) {
            return requireMovebisAuthentication().hasFeatures(accountAuthenticatorResponse, account, features) ?: Bundle()
        }

        return Bundle().also {
            // Only the first requested feature decides the answer, so an empty array throws
            // ArrayIndexOutOfBoundsException.
            it.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features[0] == SR_ACCOUNT_FEATURE)
        }
    }

    /**
     * Rebuilds the delegate from the application context whenever the field is null, so callers
     * always get a non-null instance.
     */
    private fun requireMovebisAuthentication(): MovebisAuthenticator {
        if (movebisAuthenticator == null){
            movebisAuthenticator = MovebisAuthenticator(context)
        }
        return movebisAuthenticator!!
    }


}
