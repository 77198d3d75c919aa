/*
 * Runs the login screen. The typed credentials go to LoginViewModel, and this activity observes
 * its form-state and login-result LiveData to drive the button, the field errors and the alerts.
 * On success it writes the token and expiry to SrPreferences, stores the user info in Room off the
 * main thread, updates app settings with the user's state and city, triggers a sync, adds an
 * AccountManager account and then calls result(). The register, password-forgot and close taps
 * call setLoginDismissedAppSettings and finish without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package org.brivotia.stadtradeln.auth.ui.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrApplication
import org.brivotia.stadtradeln.auth.CODE_LOGIN
import org.brivotia.stadtradeln.auth.FIELD_CODE
import org.brivotia.stadtradeln.auth.SrAuthenticator
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.databinding.ActivityLoginBinding
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.data.service.TrackService
import org.brivotia.stadtradeln.ui.webview.WebViewActivity

/**
 * Displays a login page for the user to authenticate, create an account, and receive a Stadtradeln user api-token.
 */
class LoginActivity : SrActivity() {
    /**
     * Holds the last code passed to result(). It stays 0, which is RESULT_CANCELED, until result()
     * runs, so the EXIT path in onCreate normally reports 0.
     */
    var internal_result  = 0

    private lateinit var accountManager: AccountManager

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task forward and drops
         * the activities above it. The CODE_LOGIN value under FIELD_CODE is read back by result()
         * and copied into the returned data.
         */
        fun buildIntent(context: Context): Intent {
            val i = Intent(context, LoginActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.putExtra(FIELD_CODE, CODE_LOGIN)
            return i
        }
    }

    lateinit var binding: ActivityLoginBinding

    /**
     * The factory lambda runs only when no view model exists yet for this activity, so
     * createSrDatabase is called once per view model and not on each rotation.
     */
    private val loginViewModel: LoginViewModel by viewModels {
        val room = SrDatabase.createSrDatabase(applicationContext)
        LoginViewModelFactory(room.appSettingsDao(), room.uinfoDao(), resources)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // finish() only marks the activity to close, so the setup below still runs on this path.
        val exit = intent.getBooleanExtra("EXIT", false)
        if (exit) {
            result(internal_result)
            finish()
        }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val username = binding.username
        val password = binding.password
        val login = binding.login
        val loading = binding.loading

        accountManager = AccountManager.get(this)


        // A null error leaves the field's current error text unchanged, because errors are only
        // ever set here.
        loginViewModel.loginFormState.observe(this, Observer {
            val loginState = it ?: return@Observer

            // disable login button unless both username / password is valid
            login.isEnabled = loginState.isDataValid

            if (loginState.usernameError != null) {
                username.error = getString(loginState.usernameError)
            }
            if (loginState.passwordError != null) {
                password.error = getString(loginState.passwordError)
            }
        })

        // update app settings for,  city_id-independent, state
        lifecycleScope.launch {
            // This call passes only the flavour-based target, before any user is known. The
            // success path below calls the same method again, adding the user's state, city and
            // has_b2s.
            loginViewModel.updateAppSettings(
                applicationContext,
                SrApiRepository.Target.valueOfFlavour()
            )
        }

        // On every result this first undoes the spinner and disabled button set by the click
        // handler, and it calls deinitService whatever the outcome.
        loginViewModel.loginResult.observe(this@LoginActivity, Observer {
            val loginResult = it ?: return@Observer

            loading.visibility = View.GONE
            login.isEnabled = true
            MovebisServiceUtils.deinitService()

            if (loginResult.errorMessage != null) {
                // The server message must match exactly. Any other text falls through to the
                // generic wrong-credentials alert. The early return means error and success are
                // not checked afterwards.
                if (loginResult.errorMessage == "Must use username to log in") {
                    showLoginFailedAlert(R.string.login_error_use_username)
                } else {
                    showLoginFailedAlert(R.string.login_error_wrong_username_or_password)
                }
                return@Observer
            }
            // error is a string resource id that goes straight into the dialog. error and success
            // are checked independently, with no else between them.
            if (loginResult.error != null) {
                showLoginFailedAlert(loginResult.error)
            }
            if (loginResult.success != null) {

                // write token/credentials to sharedPreferences
                val preferences = SrPreferences.get(applicationContext).edit()
                // The name is added only if it is absent, so repeated logins of the same user keep
                // one entry. The list is written back only when it changed.
                val loggedInUsers = SrPreferences.getLoggedInUsers()
                if (!loggedInUsers.contains(loginResult.success.loginName)) {
                    loggedInUsers.add(loginResult.success.loginName)
                    SrPreferences.setLoggedInUsers(preferences, loggedInUsers)
                }

                SrPreferences.setFromOauthToken(
                    preferences,
                    loginResult.success.loginName,
                    loginResult.success.token
                )
                SrPreferences.setRefreshTokenExpires(
                    preferences,
                    loginResult.success.loginName,
                    loginResult.success.refresh_token_expires
                )
                // The user list, the token and the refresh-token expiry share one editor, so
                // apply() commits them together and writes them to disk asynchronously.
                preferences.apply()

                // store relevant user info data; result() finishes the activity right away, so this
                // work is not cancelled with it
                this@LoginActivity.lifecycleScope.launch(Dispatchers.IO + NonCancellable) {
                    // This builds a separate database instance and closes it after the insert; it
                    // does not reuse the one made by the view model factory.
                    val db = Room.databaseBuilder(applicationContext, SrDatabase::class.java,
                        SrDatabase.DEFAULT_NAME).build()
                    // Insert user data in Room DB
                    val uinfo = loginResult.success.uinfo
                    db.uinfoDao().insert(uinfo)
                    db.close()

                    // update app settings with the user's state and city
                    loginViewModel.updateAppSettings(
                        applicationContext,
                        loginViewModel.appSettings.value!!.targetInstance,
                        uinfo.fstate,
                        uinfo.city_id,
                        uinfo.has_b2s)
                        // Runs in the same coroutine after the settings update, with the fresh
                        // access token and the user id from the stored uinfo.
                        TrackService.triggerSync(
                            this@LoginActivity,
                        loginResult.success.token.accessToken,
                        uinfo.user_id)
                }


                // register the account with the AccountManager
                intent.putExtra(
                    AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    loginResult.success.displayName + "|" + loginResult.success.uinfo.user_id
                )
                // The account is named by displayName. Its password slot holds the string built
                // from the login name and the token expiry, and the user id is stored as a string
                // under KEY_USER_ID.
                val newAccount = Account(
                    loginResult.success.displayName,
                    SrAuthenticator.ACCOUNT_TYPE
                )
                val userData = Bundle()
                userData.putString(SrAuthenticator.KEY_USER_ID,
                    loginResult.success.uinfo.user_id.toString())
                // The boolean return is not checked, so result(RESULT_OK) runs whether or not the
                // account was added, for example when one with this name and type already exists.
                accountManager.addAccountExplicitly(
                    newAccount,
                    SrAuthenticator.buildStoredToken(
                        loginResult.success.loginName,
                        loginResult.success.token.expires
                    ).toString(),
                    userData
                )
                // Sets RESULT_OK and finishes without waiting for the Room coroutine launched
                // above.
                result(RESULT_OK)
            }


        })

        login.setOnClickListener {
            // Blank means empty or whitespace only, so "   " shows this dialog without calling the
            // view model. Otherwise the raw text, including surrounding spaces, is sent.
            if (username.text.isBlank() || password.text.isBlank()) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.login_error_enter_username_or_password)
                    .setPositiveButton(R.string.ok) { _, _ ->}.show()
            } else {
                // The spinner and the disabled button are reset by the loginResult observer when
                // the view model answers.
                loading.visibility = View.VISIBLE
                login.isEnabled = false
                loginViewModel.login(username.text.toString(), password.text.toString())
            }
        }

        binding.register.setOnClickListener {
            // The web view intent is wrapped in a MainActivity launch intent. This activity then
            // finishes directly, bypassing result(), so the web view is not pinged.
            startActivity(MainActivity.buildLaunchWebviewIntent(applicationContext,
                WebViewActivity.buildIntent(applicationContext,
                    R.string.url_register, true))
            )
            loginViewModel.setLoginDismissedAppSettings()
            finish()
        }

        binding.forgot.setOnClickListener {
            startActivity(
                MainActivity.buildLaunchWebviewIntent(applicationContext,
                WebViewActivity.buildIntent(applicationContext,
                    R.string.url_password_forgot, true))
            )
            loginViewModel.setLoginDismissedAppSettings()
            finish()
        }

        // TODO: build this automatically
        binding.buildNumberDisplay.text = "3.3.24050340"

        // Closing follows the same path as register and forgot: dismissal is recorded, no result
        // is set and there is no ping.
        binding.ivClose.setOnClickListener {
            loginViewModel.setLoginDismissedAppSettings()
            finish()
        }
        // toggle password visibility when the eye icon at the end of the field is tapped
        binding.password.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable, so only taps landing
                // within that icon's width from the field's right edge toggle visibility. Both
                // sides are in the field's own coordinates.
                if (motionEvent.x >= binding.password.width - binding.password.compoundDrawables[2].bounds.width()) {
                    // Plain TYPE_CLASS_TEXT means the password is visible, so this switches it to
                    // hidden and shows the open-eye icon. Any other input type, including the
                    // initial password variation, becomes plain visible text with the closed-eye
                    // icon.
                    if (binding.password.inputType == InputType.TYPE_CLASS_TEXT) {
                        binding.password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        binding.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_open, 0)
                    } else {
                        binding.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_closed, 0)
                        binding.password.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    // Returning true consumes the ACTION_UP, so the EditText's own touch handling
                    // never sees taps on the icon. All other events return false and behave
                    // normally.
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

    }

    /**
     * Every exit path goes through here: it sets the result with the request code of the intent
     * that started it, records it in internal_result, pings the web view and finishes.
     */
    private fun result(result: Int) {
        // The data carries the FIELD_CODE of the starting intent, or 0 if it had none, so the
        // caller can tell which flow ended.
        val data = Intent(this, MainActivity::class.java)
        data.putExtra(FIELD_CODE, intent.getIntExtra(FIELD_CODE, 0))
        setResult(result, data)
        internal_result = result

        // notify the webview about the changed login state
        (application as SrApplication).notifyWebview.ping()
        // This finish is also reached from the EXIT path in onCreate, where finish() is then
        // called a second time.
        finish()
    }

    override fun onPause() {
        super.onPause();
    }
    /**
     * Used by both failure branches of the observer. The OK button has an empty listener, so
     * tapping it only closes the dialog.
     */
    private fun showLoginFailedAlert(stringRes: Int) {
        AlertDialog.Builder(this)
            .setMessage(stringRes)
            .setPositiveButton(R.string.ok) { _, _ ->}.show()
    }
}
