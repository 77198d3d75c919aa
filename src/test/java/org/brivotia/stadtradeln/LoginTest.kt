/*
 * Robolectric tests of signing in, from the login screen and its error alerts to account and token
 * storage, token refresh on demand, the account authenticator, logout and the mapping of OAuth
 * HTTP status codes. LoginTestRunner builds on the shared runner so that ProfileFragment is
 * instrumented and its call to Runtime.exit lands in ExitInterceptor. That interceptor records the
 * status in a volatile static field, which the logout test polls. Helpers build LoginActivity and
 * MainActivity through Robolectric, open the profile menu, tap its rows by label and request
 * tokens on a worker thread. Every asynchronous step is awaited with waitFor rather than assumed
 * to have finished.
 */
package org.brivotia.stadtradeln

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import de.cyface.synchronization.MovebisAuthenticator
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.brivotia.stadtradeln.auth.LoginRequiredException
import org.brivotia.stadtradeln.auth.SrAuthenticator
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.auth.cleanAccName
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.auth.ui.login.LoginViewModel
import org.brivotia.stadtradeln.data.AccessToken
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.OauthToken
import org.brivotia.stadtradeln.databinding.ActivityLoginBinding
import org.brivotia.stadtradeln.net.AuthenticationDenied
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.RequiresUsernameLogin
import org.brivotia.stadtradeln.net.ServerSideError
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.net.Unauthorized
import org.brivotia.stadtradeln.net.WrongPassword
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.profile.ProfileMenuAdapter
import org.brivotia.stadtradeln.ui.webview.WebViewActivity
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Interceptor
import org.robolectric.internal.bytecode.MethodRef
import org.robolectric.internal.bytecode.MethodSignature
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.Function

/**
 * SrTestRunner's sandbox, plus Runtime.exit intercepted in ProfileFragment: its logout ends the
 * process after starting StartupActivity, which here would end the test JVM.
 */
class LoginTestRunner(testClass: Class<*>) : SrTestRunner(testClass) {
    /**
     * Keeps every interceptor the base runner installs and adds ExitInterceptor. It only takes
     * effect in classes that the configuration below instruments.
     */
    override fun findInterceptors(): Collection<Interceptor> = super.findInterceptors() + ExitInterceptor()

    /**
     * Robolectric rewrites calls only inside instrumented classes, so ProfileFragment is added to
     * the base configuration for each test method. Without it, its Runtime.exit call would reach
     * the real JVM.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .addInstrumentedClass("org.brivotia.stadtradeln.ui.profile.ProfileFragment")
            .build()
}

/** Records the status that the app's code passes to Runtime.exit instead of exiting. */
class ExitInterceptor : Interceptor(MethodRef(Runtime::class.java, "exit")) {
    /**
     * Robolectric invokes this Function when instrumented code calls Runtime.exit. The receiver
     * and the first argument are forwarded to the static exit below, so the process keeps running.
     */
    override fun handle(signature: MethodSignature) =
        Function<Any?, Any?> { _, runtime, params -> exit(runtime as Runtime, params[0] as Int) }

    override fun getMethodHandle(methodName: String, type: MethodType): MethodHandle =
        MethodHandles.lookup().findStatic(ExitInterceptor::class.java, "exit", type)

    companion object {
        // The status is written by whichever thread runs exit and read by the test thread inside
        // waitFor, hence @Volatile. Null means no exit since the test last reset it.
        @Volatile
        var status: Int? = null

        @JvmStatic
        fun exit(runtime: Runtime, code: Int) {
            // Only the code is recorded, so the test can still inspect what logout left behind
            // after the would-be exit.
            status = code
        }
    }
}

@RunWith(LoginTestRunner::class)
class LoginTest : AppTest() {

    /**
     * This is a getter, so it queries AccountManager again on each access and sees accounts added
     * or removed since the last read.
     */
    private val accounts get() = AccountManager.get(app).getAccountsByType(SrAuthenticator.ACCOUNT_TYPE)

    /** LoginActivity as it opens, once its view model has read the app settings. */
    private fun loginActivity(intent: Intent = LoginActivity.buildIntent(app)): LoginActivity = loginController(intent).get()

    /**
     * setup() drives the activity to resumed, but the view model fills appSettings later. Waiting
     * for a non-null value ensures that the form is used only after the settings are loaded.
     */
    private fun loginController(intent: Intent) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().also {
        val viewModel = ViewModelProvider(it.get())[LoginViewModel::class.java]
        waitFor { viewModel.appSettings.value != null }
    }

    /**
     * Changing the bottom navigation item swaps fragments asynchronously. The wait ends only when
     * a ProfileFragment has a view, so requireView and findViewById cannot hit a missing view.
     */
    private fun profileMenu(main: MainActivity): RecyclerView {
        main.binding.bottomNav.selectedItemId = R.id.profile
        waitFor { main.supportFragmentManager.fragments.any { it is ProfileFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().first()
            .requireView().findViewById(R.id.profileMenuView)
    }

    /**
     * Reads the adapter's submitted list rather than the bound rows, so a label counts even while
     * its row is scrolled out of sight.
     */
    private fun labels(menu: RecyclerView) = (menu.adapter as ProfileMenuAdapter).currentList.map { it.label }

    /**
     * Finds a row by its displayed text. It waits until the label is in the adapter list, scrolls
     * to that index, then advances the main looper by 20 ms per poll until RecyclerView has bound
     * a child showing the text. Clicking earlier would leave row() null and fail on !!.
     */
    private fun tap(menu: RecyclerView, label: Int) {
        val text = app.getString(label)
        fun row() = menu.children.firstOrNull { it.findViewById<TextView>(R.id.labelText).text == text }
        waitFor { labels(menu).contains(text) }
        menu.scrollToPosition(labels(menu).indexOf(text))
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); row() != null }
        row()!!.performClick()
    }

    /** Asks for the token as the app's background work does, off the main thread. */
    private fun requestToken(settings: AppSettings = AppSettings.default()): Result<AccessToken> {
        // MainActivity is only created, not started. Clearing the started activities afterwards
        // means the next one the test reads comes from the token request.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        shadowOf(app).clearNextStartedActivities()
        var result: Result<AccessToken>? = null
        // getActiveSrAuthToken runs inside runBlocking on a separate thread, and runCatching turns
        // any exception into a failed Result. The test thread polls until that result is set.
        thread {
            result = runCatching { runBlocking { getActiveSrAuthToken(AccountManager.get(app), activity, settings) } }
        }
        waitFor { result != null }
        return result!!
    }

    /**
     * Stores the expiry as timestamp 0, the epoch. Any later check finds the access token expired,
     * so the next request has to refresh it.
     */
    private fun expireAccessToken(login: String) {
        SrPreferences.get(app).edit().also {
            SrPreferences.setAccessTokenExpires(it, login, calendarFromMillisecondTimestamp(0L))
        }.commit()
    }

    /**
     * Hands the future's response to the authenticator call and returns the Bundle that the future
     * holds as its result.
     */
    private fun authResult(call: (IAccountAuthenticatorResponse) -> Unit): Bundle =
        RoutingAccountManagerShadow.ResponseFuture().also { call(it.response) }.result

    @Test
    fun profileLoginOpensLoginAndRightPasswordStoresAccountTokensUserInfoSettingsAndTracks() {
        // hasB2s is stored as true first, so the assertFalse further down shows that the login
        // rewrote the settings.
        db { appSettingsDao().insert(AppSettings(hasB2s = true)) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = profileMenu(main.get())
        tap(menu, R.string.profile_login)
        val request = shadowOf(main.get()).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, request.component?.className)
        // Pauses MainActivity while LoginActivity covers it, as it would be while a result is
        // pending.
        main.pause()

        val loginController = loginController(request)
        val login = loginController.get()
        login.binding.username.setText("anna")
        login.binding.password.setText(PASSWORDS.getValue("anna"))
        login.binding.login.performClick()
        waitFor { login.isFinishing }
        // The finished screen is destroyed at once; what the login stores goes on regardless.
        loginController.pause().stop().destroy()
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The account must carry user id 1001 as user data, the same id used for the tracks and
        // user info below.
        assertEquals("1001", AccountManager.get(app).getUserData(accounts.single(), SrAuthenticator.KEY_USER_ID))
        assertEquals(listOf("anna"), SrPreferences.getLoggedInUsers())
        // Tracks arrive in the background. The wait ends once the local count for user 1001 equals
        // the count the server reports for that user.
        waitFor { db { trackDao().getAll(1001) }.size == server.entryCount(1001) }
        val uinfo = db { uinfoDao().findByUid(1001) }!!
        assertEquals("anna", uinfo.username)
        val settings = db { appSettingsDao().get() }!!
        assertEquals(uinfo.fstate, settings.lastFstate)
        assertEquals(501, settings.lastCityId)
        assertFalse(settings.hasB2s)
        // Sends the stored access token to the user-info endpoint. Getting user_id 1001 back
        // proves that the server accepts the token.
        val token = runBlocking {
            OauthRepository(SrApiRepository.Target.STABLE, app.resources)
                .apply { accessToken = SrPreferences.getAccessToken("anna") }.getUinfo()
        }
        assertEquals(1001, JSONObject(token!!).getInt("user_id"))
        assertTrue(SrPreferences.getRefreshToken("anna").isNotEmpty())

        var pings = 0
        app.notifyWebview.observe { pings++ }
        shadowOf(app).clearNextStartedActivities()
        // Delivers LoginActivity's result intent to MainActivity, as the framework does once the
        // login screen finishes.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(login).resultIntent)
        // Handling a successful result starts LoginActivity again with the boolean extra "EXIT"
        // set to true.
        val exit = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, exit.component?.className)
        assertTrue(exit.getBooleanExtra("EXIT", false))
        // Both conditions must hold: pending changes are flagged, and the observer registered
        // above has counted exactly one notifyWebview ping.
        waitFor { MainActivity.hasPendingChanges && pings == 1 }
        main.resume()
        // After resume the menu is rebuilt for a signed-in user, so logout and edit profile are
        // present and login is gone.
        waitFor { labels(menu).contains(app.getString(R.string.profile_logout)) }
        assertTrue(labels(menu).contains(app.getString(R.string.profile_edit_profile)))
        assertFalse(labels(menu).contains(app.getString(R.string.profile_login)))
    }

    @Test
    fun blankWrongOrEmailLoginShowsItsAlertAndAddsNoAccount() {
        // alertFor resets the shadow's record first, so each wait sees only the dialog raised by
        // that click, and then returns the dialog's message.
        val activity = loginActivity()
        fun alertFor(username: String, password: String): CharSequence? {
            ShadowAlertDialog.reset()
            activity.binding.username.setText(username)
            activity.binding.password.setText(password)
            activity.binding.login.performClick()
            waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message
        }
        val enter = app.getString(R.string.login_error_enter_username_or_password)
        // A username of a single space is treated as missing. The loading indicator stays GONE, so
        // the input is rejected before progress is shown.
        assertEquals(enter, alertFor(" ", PASSWORDS.getValue("anna")))
        assertEquals(View.GONE, activity.binding.loading.visibility)
        // A wrong password and a username containing "@" each get their own message. None of the
        // three attempts adds an account or closes the screen.
        assertEquals(app.getString(R.string.login_error_wrong_username_or_password), alertFor("anna", "wrong"))
        assertEquals(app.getString(R.string.login_error_use_username),
            alertFor("anna@example.org", PASSWORDS.getValue("anna")))
        assertTrue(accounts.isEmpty())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun registerForgotAndCloseRecordTheDismissalAndFinish() {
        // Each entry pairs a getter for a clickable view with the string resource id of the page
        // it should open. The close button's null means it opens nothing.
        val links = listOf<Pair<(ActivityLoginBinding) -> View, Int?>>(
            { b: ActivityLoginBinding -> b.register } to R.string.url_register,
            { b: ActivityLoginBinding -> b.forgot } to R.string.url_password_forgot,
            { b: ActivityLoginBinding -> b.ivClose } to null
        )
        for ((link, url) in links) {
            // Stores default settings before each link, so every round starts from the same
            // settings.
            db { appSettingsDao().insert(AppSettings()) }
            val activity = loginActivity()
            shadowOf(app).clearNextStartedActivities()
            // The time is taken before the click. A stored dismissedLogin at or after it shows
            // that this click recorded the dismissal.
            val clicked = System.currentTimeMillis()
            link(activity.binding).performClick()
            assertTrue(activity.isFinishing)
            val started = shadowOf(app).nextStartedActivity
            // Links go through MainActivity with a nested WebViewActivity intent under
            // "launch_webview". That intent carries the page's string resource id in
            // "url_string_id", and 0 stands for a missing extra.
            if (url == null) {
                assertNull(started)
            } else {
                assertEquals(MainActivity::class.java.name, started.component?.className)
                val web = started.getParcelableExtra("launch_webview", Intent::class.java)!!
                assertEquals(WebViewActivity::class.java.name, web.component?.className)
                assertEquals(url, web.getIntExtra("url_string_id", 0))
            }
            waitFor { db { appSettingsDao().get() }!!.dismissedLogin.timeInMillis >= clicked }
        }
    }

    @Test
    fun tokenOnDemandIsTheStoredOneWhileValidAndRefreshedOnceExpired() {
        // While the expiry lies ahead, the request returns the stored token unchanged, together
        // with user id 1001 and the account name.
        login("anna")
        val stored = SrPreferences.getAccessToken("anna")
        val valid = requestToken().getOrThrow()
        assertEquals(stored, valid.accessToken)
        assertEquals(1001, valid.userId)
        assertEquals("anna", valid.accountName)

        // With the expiry at 0 the request must refresh. The new token differs from the old one,
        // is written back with a future expiry and is accepted by the user-info endpoint.
        expireAccessToken("anna")
        val refreshed = requestToken().getOrThrow().accessToken!!
        assertNotEquals(stored, refreshed)
        assertEquals(refreshed, SrPreferences.getAccessToken("anna"))
        assertTrue(SrPreferences.getAccessTokenExpires("anna") > Calendar.getInstance())
        val uinfo = runBlocking {
            OauthRepository(SrApiRepository.Target.STABLE, app.resources).apply { accessToken = refreshed }.getUinfo()
        }
        assertEquals(1001, JSONObject(uinfo!!).getInt("user_id"))
    }

    @Test
    fun noAccountOrRejectedRefreshRequiresLoginAndOpensItUnlessJustDismissed() {
        // Without any account the request fails with LoginRequiredException and starts
        // LoginActivity directly.
        assertTrue(requestToken().exceptionOrNull() is LoginRequiredException)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        login("anna")
        expireAccessToken("anna")
        // With the token expired and the server reset, the request fails again. This time the
        // login opens through MainActivity, with the LoginActivity intent nested under
        // "launch_login".
        server.reset()
        assertTrue(requestToken().exceptionOrNull() is LoginRequiredException)
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        assertEquals(LoginActivity::class.java.name,
            launch.getParcelableExtra("launch_login", Intent::class.java)?.component?.className)

        // A token with epoch expiry and refresh token "bogus" forces a refresh attempt. The
        // settings passed in record a dismissed login 30 seconds ago, and in that case the failure
        // starts no activity at all.
        val bogus = OauthToken("old", calendarFromMillisecondTimestamp(0L), "Bearer", "sr", "bogus")
        SrPreferences.get(app).edit().also { SrPreferences.setFromOauthToken(it, "anna", bogus) }.commit()
        val dismissed = AppSettings(dismissedLogin = Calendar.getInstance().apply { add(Calendar.SECOND, -30) })
        assertTrue(requestToken(dismissed).exceptionOrNull() is LoginRequiredException)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun authenticatorServiceAnswersAddAccountFeaturesAndCyfaceTokens() {
        // For the app's own account type, addAccount answers with an intent to MainActivity that
        // carries the login intent. Any other type gets ERROR_CODE_BAD_REQUEST.
        val authenticator = RoutingAccountManagerShadow.authenticatorFor(SrAuthenticator.ACCOUNT_TYPE)
        val added = authResult { authenticator.addAccount(it, SrAuthenticator.ACCOUNT_TYPE, null, null, Bundle()) }
        val intent = added.getParcelable(AccountManager.KEY_INTENT, Intent::class.java)!!
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals(LoginActivity::class.java.name,
            intent.getParcelableExtra("launch_login", Intent::class.java)?.component?.className)
        val other = authResult { authenticator.addAccount(it, "org.example.other", null, null, Bundle()) }
        assertEquals(AccountManager.ERROR_CODE_BAD_REQUEST, other.getInt(AccountManager.KEY_ERROR_CODE))

        // Of the two feature names tried, only "SrOauth" is reported as supported.
        val account = Account("anna", SrAuthenticator.ACCOUNT_TYPE)
        assertTrue(authResult { authenticator.hasFeatures(it, account, arrayOf("SrOauth")) }
            .getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
        assertFalse(authResult { authenticator.hasFeatures(it, account, arrayOf("Other")) }
            .getBoolean(AccountManager.KEY_BOOLEAN_RESULT))

        // A token stored on the CYFACE_TYPE account under MovebisAuthenticator.AUTH_TOKEN_TYPE
        // comes back unchanged from getAuthToken of the app's authenticator.
        val cyface = Account("anna", SrAuthenticator.CYFACE_TYPE)
        AccountManager.get(app).addAccountExplicitly(cyface, null, null)
        AccountManager.get(app).setAuthToken(cyface, MovebisAuthenticator.AUTH_TOKEN_TYPE, "jwt-of-anna")
        val token = authResult { authenticator.getAuthToken(it, cyface, MovebisAuthenticator.AUTH_TOKEN_TYPE, Bundle()) }
        assertEquals("jwt-of-anna", token.getString(AccountManager.KEY_AUTHTOKEN))
    }

    @Test
    fun logoutCancelKeepsAllAndConfirmRemovesBothAccountsTokensUserInfoAndSessionAndRestarts() {
        login("bernd")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val site = "http://127.0.0.1/web/results"
        // A session cookie set for a local site; the confirmed logout must remove it.
        CookieManager.getInstance().setCookie(site, "session=bernd")
        val menu = profileMenu(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        fun capture() = AccountManager.get(app).getAccountsByType(SrAuthenticator.CYFACE_TYPE).toList()
        fun captureToken() = AccountManager.get(app).peekAuthToken(Account("bernd", SrAuthenticator.CYFACE_TYPE), MovebisAuthenticator.AUTH_TOKEN_TYPE)
        // The token on the CYFACE_TYPE account appears asynchronously. Waiting for it ensures that
        // the checks below start with the token present.
        waitFor { captureToken() != null }
        tap(menu, R.string.profile_logout)
        // The negative button cancels, so the account, the access token and the CYFACE_TYPE token
        // all remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(1, accounts.size)
        assertNotEquals("", SrPreferences.getAccessToken("bernd"))
        assertTrue(captureToken() != null)

        tap(menu, R.string.profile_logout)
        shadowOf(app).clearNextStartedActivities()
        // Reset right before confirming, so the wait below can only end with the exit caused by
        // this logout.
        ExitInterceptor.status = null
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ExitInterceptor.status != null }

        // The restart consists of exit status 0 plus a StartupActivity launch whose flags have the
        // FLAG_ACTIVITY_CLEAR_TASK bit set.
        assertEquals(0, ExitInterceptor.status)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(StartupActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Both account types, the list of logged-in users, the access token (it reads back as an
        // empty string), the user info for 1002 and the cookie must all be gone.
        assertTrue(accounts.isEmpty() && capture().isEmpty())
        assertTrue(SrPreferences.getLoggedInUsers().isEmpty())
        assertEquals("", SrPreferences.getAccessToken("bernd"))
        assertNull(db { uinfoDao().findByUid(1002) })
        assertNull(CookieManager.getInstance().getCookie(site))

        // A freshly built MainActivity, as after the restart, offers login and no logout.
        val restarted = profileMenu(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        waitFor { labels(restarted).contains(app.getString(R.string.profile_login)) }
        assertFalse(labels(restarted).contains(app.getString(R.string.profile_logout)))
    }

    @Test
    fun eyeIconTogglesPasswordVisibilityOnlyWhenTapped() {
        val password = loginActivity().binding.password
        // Sends an ACTION_UP event at the given x with y = 1. Index 2 of compoundDrawables is the
        // drawable at the right edge, where the eye icon sits.
        fun tapAt(x: Float) = password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))
        // createdFromResId tells which drawable resource the current icon was loaded from.
        fun eye() = shadowOf(password.compoundDrawables[2]).createdFromResId
        val hidden = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The field must be laid out with a width; otherwise the taps at the left and right edges
        // would land on the same spot.
        assertTrue(password.right > 0)

        // A tap away from the icon leaves the password hidden.
        tapAt(password.left + 1f)
        assertEquals(hidden, password.inputType)
        // Each tap on the icon toggles the field. Shown means TYPE_CLASS_TEXT without the password
        // variation, with the closed eye. A second tap restores both.
        tapAt(password.right - 1f)
        assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType)
        assertEquals(R.drawable.ic_eye_closed, eye())
        tapAt(password.right - 1f)
        assertEquals(hidden, password.inputType)
        assertEquals(R.drawable.ic_eye_open, eye())
    }

    @Test
    fun newCallMapsStatusCodesToResultsAndErrors() {
        // Port 0 lets the system pick a free port. The handler answers with the status named by
        // the path, so "/404" yields status 404 and the body "answer 404".
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange ->
            val code = exchange.requestURI.path.trim('/').toInt()
            val body = "answer $code".toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val repository = OauthRepository(SrApiRepository.Target.STABLE, app.resources)
            fun call(url: String) = runCatching { runBlocking { repository.newCall(Request.Builder().url(url).build()) } }
            val base = "http://127.0.0.1:${http.address.port}/"
            // Status 200 returns the body. Each mapped status must raise exactly its class,
            // because the comparison is on the class itself; 404, which has no class of its own,
            // gives a plain RuntimeException.
            assertEquals("answer 200", call(base + 200).getOrThrow())
            mapOf(
                400 to WrongPassword::class, 401 to Unauthorized::class, 403 to AuthenticationDenied::class,
                409 to RequiresUsernameLogin::class, 500 to ServerSideError::class,
                404 to RuntimeException::class
            ).forEach { (code, type) -> assertEquals("status $code", type, call(base + code).exceptionOrNull()!!::class) }
            // The .invalid top-level domain never resolves, and newCall then returns null instead
            // of throwing.
            assertNull(call("http://no-such-host.invalid/").getOrThrow())
        } finally {
            // stop(0) closes the server without waiting for exchanges still open.
            http.stop(0)
        }
    }

    @Test
    fun oauthTokenNeedsAnAccessTokenButNoRefreshToken() {
        // A token without refresh_token parses with a null refreshToken. Without access_token,
        // OauthToken.from throws JSONException.
        assertNull(OauthToken.from(JSONObject("""{"access_token":"a2","token_type":"Bearer","expires_in":60}""")).refreshToken)
        assertThrows(JSONException::class.java) { OauthToken.from(JSONObject("""{"token_type":"Bearer","expires_in":60}""")) }
    }

    @Test
    fun cleanAccNameStripsOnlyASpacedTargetSuffix() {
        // For every Target, a suffix of a space plus the target's name is removed. "annaSTAGE",
        // which has no space, keeps its suffix, and a bare name is unchanged.
        SrApiRepository.Target.values().forEach { assertEquals("anna", cleanAccName("anna $it")) }
        assertEquals("annaSTAGE", cleanAccName("annaSTAGE"))
        assertEquals("anna", cleanAccName("anna"))
    }
}
