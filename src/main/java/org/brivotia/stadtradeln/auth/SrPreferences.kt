/*
 * Reads and writes each logged-in user's OAuth tokens and expiry times in a private
 * SharedPreferences file, keyed by login name. The getters read through the bound file. The
 * setters only stage values on an editor the caller passes in, so the caller decides when to
 * commit or apply, and several users' changes can share one edit. Expiry times are kept as epoch
 * milliseconds and read back as Calendars.
 */
package org.brivotia.stadtradeln.auth

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar
import org.json.JSONArray
import org.brivotia.stadtradeln.data.OauthToken
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp

/**
 * The logged-in users and their OAuth tokens, kept per login name in the app's own preferences
 * file. [get] has to be called once before the getters read anything; until then they answer as
 * if nothing were stored.
 */
object SrPreferences {
    private const val PREFERENCES_NAME = "sr_preferences"
    private const val KEY_LOGGED_IN_USERS = "logged_in_users"
    /**
     * Each per-user key is its prefix followed by the login name, so login "u1" gives the key
     * "access_token_u1".
     */
    private const val KEY_ACCESS_TOKEN = "access_token_"
    private const val KEY_ACCESS_TOKEN_EXPIRES = "access_token_expires_"
    private const val KEY_REFRESH_TOKEN = "refresh_token_"
    private const val KEY_REFRESH_TOKEN_EXPIRES = "refresh_token_expires_"

    var sharedPreferences: SharedPreferences? = null
        private set

    /**
     * Goes through the application context, so the reference kept in this object holds no
     * activity. Calling it again only rebinds the same file.
     */
    fun get(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .also { sharedPreferences = it }

    /**
     * Login names in the order they logged in, stored as a JSON array.
     */
    fun getLoggedInUsers(): MutableList<String> {
        // A missing value and an unbound file both parse as an empty array, which gives an empty
        // list. A malformed stored string makes JSONArray throw JSONException.
        val users = JSONArray(sharedPreferences?.getString(KEY_LOGGED_IN_USERS, null) ?: "[]")
        // Copies the names into a new mutable list, so the caller can edit it and pass it back to
        // setLoggedInUsers.
        return MutableList(users.length()) { users.getString(it) }
    }

    fun setLoggedInUsers(editor: SharedPreferences.Editor, users: List<String>) {
        editor.putString(KEY_LOGGED_IN_USERS, JSONArray(users).toString())
    }

    /**
     * Returns an empty string instead of null when nothing is stored or no file is bound.
     */
    fun getAccessToken(login: String): String =
        sharedPreferences?.getString(KEY_ACCESS_TOKEN + login, null) ?: ""

    /**
     * Nothing stored gives timestamp 0, which counts as expired.
     */
    fun getAccessTokenExpires(login: String): Calendar = getCalendar(KEY_ACCESS_TOKEN_EXPIRES + login)

    /**
     * Only the instant is kept, not the Calendar's time zone; reading it back goes through
     * calendarFromMillisecondTimestamp.
     */
    fun setAccessTokenExpires(editor: SharedPreferences.Editor, login: String, expires: Calendar) {
        editor.putLong(KEY_ACCESS_TOKEN_EXPIRES + login, expires.timeInMillis)
    }

    fun getRefreshToken(login: String): String =
        sharedPreferences?.getString(KEY_REFRESH_TOKEN + login, null) ?: ""

    fun getRefreshTokenExpires(login: String): Calendar = getCalendar(KEY_REFRESH_TOKEN_EXPIRES + login)

    fun setRefreshTokenExpires(editor: SharedPreferences.Editor, login: String, expires: Calendar) {
        editor.putLong(KEY_REFRESH_TOKEN_EXPIRES + login, expires.timeInMillis)
    }

    /**
     * The stored tokens belong to the target of this build.
     */
    fun getTargetInstance(): SrApiRepository.Target = SrApiRepository.Target.valueOfFlavour()

    /**
     * Stores the access token and its expiry; the refresh token only when the answer has one, so
     * an earlier refresh token stays otherwise.
     */
    fun setFromOauthToken(editor: SharedPreferences.Editor, login: String, token: OauthToken) {
        editor.putString(KEY_ACCESS_TOKEN + login, token.accessToken)
        setAccessTokenExpires(editor, login, token.expires)
        token.refreshToken?.let { editor.putString(KEY_REFRESH_TOKEN + login, it) }
    }

    /**
     * Both expiry getters end here, so a refresh token with no stored expiry also reads as
     * timestamp 0, the same as an access token.
     */
    private fun getCalendar(key: String): Calendar =
        calendarFromMillisecondTimestamp(sharedPreferences?.getLong(key, 0L) ?: 0L)
}
