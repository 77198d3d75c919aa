/*
 * Backs the login screen. login runs two network requests in viewModelScope and publishes one
 * LoginResult for the whole attempt. The settings helpers read the single AppSettings row, change
 * it and write it back, then echo it through appSettings. The token and user info only travel
 * inside the result; nothing in this view model stores them.
 */
package org.brivotia.stadtradeln.auth.ui.login

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.getOrDefault
import org.brivotia.stadtradeln.data.OauthToken
import org.brivotia.stadtradeln.data.Uinfo
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.RequiresUsernameLogin
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.net.WrongPassword

class LoginViewModel(
    private val appSettingsDao: AppSettingsDao,
    private val resources: Resources
) : ViewModel() {

    /**
     * LoginActivity checks the form itself when login is tapped, so nothing posts here.
     */
    val loginFormState: LiveData<LoginFormState> = MutableLiveData()

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    /**
     * The settings as last written by this view model. LoginActivity reads the value without
     * observing it, so it is set on every write rather than read from the database.
     */
    private val _appSettings = MutableLiveData<AppSettings?>()
    val appSettings: LiveData<AppSettings?> = _appSettings

    /**
     * Gets a token by the password grant, then the user's info with it. The result is posted to
     * [loginResult].
     */
    fun login(username: String, password: String) {
        viewModelScope.launch {
            // Setting value is allowed here because viewModelScope runs on the main dispatcher.
            _loginResult.value = try {
                requestLogin(username, password)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope still ends the coroutine, instead of being
                // turned into a failed login by the catch-all below.
                throw e
            } catch (e: RequiresUsernameLogin) {
                LoginResult(errorMessage = "Must use username to log in")
            } catch (e: WrongPassword) {
                LoginResult(errorMessage = "Wrong username or password")
            } catch (e: Exception) {
                // Every other exception ends here, including a JSONException from parsing in
                // requestLogin. The specific catches above must stay ahead of this Exception
                // catch, or they can never be reached.
                LoginResult(error = R.string.login_failed)
            }
        }
    }

    /**
     * If either request returns null, the attempt ends with the generic failure instead of
     * throwing.
     */
    private suspend fun requestLogin(username: String, password: String): LoginResult {
        val repository = OauthRepository(SrApiRepository.Target.valueOfFlavour(), resources)
        val tokenResponse = repository.getTokenFromPasswordFlow(username, password)
            ?: return LoginResult(error = R.string.login_failed)
        val token = OauthToken.from(JSONObject(tokenResponse))
        repository.accessToken = token.accessToken
        val uinfoResponse = repository.getUinfo() ?: return LoginResult(error = R.string.login_failed)
        val uinfo = Uinfo.from(JSONObject(uinfoResponse))
        // The refresh expiry is computed on the device as 30 days from now and is not taken from
        // the token response. Calendar.add carries over a year end, so day 350 of a year becomes
        // day 15 of the next.
        val refreshTokenExpires = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, REFRESH_TOKEN_DAYS) }
        // The name the user typed and the server's uinfo username are kept apart, as loginName and
        // displayName.
        return LoginResult(success = LoggedInUser(username, uinfo.username, token, refreshTokenExpires, uinfo))
    }

    /**
     * Stores the settings, starting from the default ones when none are stored; only the values
     * given (not null) are changed.
     */
    suspend fun updateAppSettings(
        context: Context,
        target: SrApiRepository.Target?,
        fstate: String? = null,
        cityId: Int? = null,
        hasB2s: Boolean? = null
    ) {
        // Reads the current row so that fields not passed in keep their stored values. If no row
        // exists yet, the defaults are written along with the given fields.
        val settings = appSettingsDao.getOrDefault()
        // Null means "leave unchanged", so these parameters cannot reset a stored value to null.
        target?.let { settings.targetInstance = it }
        fstate?.let { settings.lastFstate = it }
        cityId?.let { settings.lastCityId = it }
        hasB2s?.let { settings.hasB2s = it }
        appSettingsDao.insert(settings)
        // Uses postValue rather than value because this suspend function may be called from any
        // thread; observers receive the settings asynchronously.
        _appSettings.postValue(settings)
    }

    /**
     * Records now as the time the login was dismissed. The activity finishes right after, so the
     * write is not cancelled with the view model.
     */
    fun setLoginDismissedAppSettings() {
        viewModelScope.launch(NonCancellable) {
            val settings = appSettingsDao.getOrDefault()
            // The time comes from the device clock and is stored as epoch milliseconds.
            settings.dismissedLogin = Calendar.getInstance()
            appSettingsDao.insert(settings)
            _appSettings.postValue(settings)
        }
    }

    companion object {
        /**
         * The lifetime in days used for the refresh-token expiry that requestLogin computes.
         */
        private const val REFRESH_TOKEN_DAYS = 30
    }
}
