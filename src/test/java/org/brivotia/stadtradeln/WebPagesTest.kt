/*
 * Robolectric tests of the app's web pages: which address each WebView loads and with which
 * headers, and how page messages, file choosing, the profile menu and the debug calls behave.
 * Loads are read from the shadow WebView's last loaded URL and its headers, reached through the
 * webView extensions for activities and fragments. loadsAgain first blanks the view, so that a
 * second load of the same address can be seen at all. Effects on the server side are read back
 * from the shared server's recorded log calls.
 */
package org.brivotia.stadtradeln

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.net.DebugRepository
import org.brivotia.stadtradeln.net.SrApiRepository.Target
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.profile.ProfileMenuAdapter
import org.brivotia.stadtradeln.ui.webview.SrJsInterface
import org.brivotia.stadtradeln.ui.webview.WebViewActivity
import org.brivotia.stadtradeln.ui.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebPagesTest : AppTest() {
    /**
     * Built from the sr_web_host resource, so expected addresses follow the configured host; paths
     * such as /results?lang=1&user=bernd are appended to it.
     */
    private val web get() = "http://" + app.getString(R.string.sr_web_host) + "/web"

    /**
     * setup takes the activity through create, start, resume and visible, so its WebView exists
     * when the activity is returned.
     */
    private fun webActivity(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    private fun Activity.webView(): WebView = findViewById(R.id.webView)

    private fun Fragment.webView(): WebView = requireView().findViewById(R.id.webView)

    /** Waits for [webView] to load [url] anew after [action]. */
    private fun loadsAgain(webView: WebView, url: String, action: () -> Unit) {
        // Without this, lastLoadedUrl would already equal url, and the wait would pass before
        // action had any effect.
        webView.loadUrl("about:blank")
        action()
        waitFor { shadowOf(webView).lastLoadedUrl == url }
    }

    /** What the layout does when the user pulls it down far enough. */
    private fun pullDown(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun resultsAndChatLoadForTheUserWithBearerWhenLoggedInAndAgainOnRefreshAndPing() {
        login("bernd")
        val main = mainActivity()
        // The same bearer value is expected under both header names.
        val bearer = "Bearer " + SrPreferences.getAccessToken("bernd")
        // The language and the user name go into query parameters; the logged-out test expects the
        // same address with an empty user.
        val url = "$web/results?lang=1&user=bernd"
        // Pages 2 and 3 are results and chat.
        val webView = main.page(2).webView()
        waitFor { shadowOf(webView).lastLoadedUrl == url }
        waitFor { shadowOf(main.page(3).webView()).lastLoadedUrl == "$web/chat?lang=1&user=bernd" }
        assertEquals(mapOf("Authorization" to bearer, "AuthorizationApp" to bearer), shadowOf(webView).lastAdditionalHttpHeaders)
        // A ping on notifyWebview and a pull-down must each load the results address again.
        loadsAgain(webView, url) { app.notifyWebview.ping() }
        loadsAgain(webView, url) { pullDown(main.page(2).requireView() as SwipeRefreshLayout) }
    }

    @Test
    fun resultsPageLoadsWithoutHeadersAfterClearingSessionWhenLoggedOut() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val webView = main.get().page(2).webView()
        // When logged out, user= stays empty, no extra headers are sent and the WebView's cache is
        // cleared.
        waitFor { shadowOf(webView).lastLoadedUrl == "$web/results?lang=1&user=" }
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders)
        assertTrue(shadowOf(webView).wasClearCacheCalled())
        // The page that the system recreates, as on turning the device, loads the same address.
        main.recreate()
        waitFor { shadowOf(main.get().page(2).webView()).lastLoadedUrl == "$web/results?lang=1&user=" }
    }

    @Test
    fun pageMessagesReachTheFragmentsCallbacks() {
        // A JSON message of type abort must give RESULT_CANCELED, and the plain string success
        // must give RESULT_OK; both finish the activity.
        for ((message, result) in listOf("""{"type":"abort"}""" to Activity.RESULT_CANCELED, "success" to Activity.RESULT_OK)) {
            // Each round builds a fresh activity, since the previous one has finished.
            val activity = webActivity(WebViewActivity.buildIntent(app, R.string.url_about, true))
            val srApp = shadowOf(activity.webView()).getJavascriptInterface("SrApp") as SrJsInterface
            // A message of any other type is ignored, and the activity keeps running.
            srApp.postMessage("""{"type":"other"}""")
            idle()
            assertFalse(activity.isFinishing)
            srApp.postMessage(message)
            idle()
            assertTrue(activity.isFinishing)
            assertEquals(result, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun fileChooserHandsPickedPictureOrNothingToThePage() {
        val activity = webActivity(WebViewActivity.buildIntent(app, R.string.url_about, true))
        val webView = activity.webView()
        val picked = Uri.parse("content://media/picker/0/images/7")
        val answers = mutableListOf<List<Uri>?>()
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(picked), Activity.RESULT_CANCELED to null)) {
            // onShowFileChooser must return true to claim the request. The callback records each
            // answer as a list, or as null when the page gets nothing.
            assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers.add(it?.toList()) }, null))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // The dialog's negative button leads to the system image picker, started for a result.
            idle()
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_PICK_IMAGES, started.action)
            // RESULT_OK with data yields [picked], and RESULT_CANCELED with no data yields null.
            shadowOf(activity).receiveResult(started, code, data)
        }
        assertEquals(listOf(listOf(picked), null), answers)

        // Dismissing the choice with back answers the page at once.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers.add(it?.toList()) }, null)
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(listOf(listOf(picked), null, null), answers)
    }

    @Test
    fun profileMenuFollowsLoginAndShowsEntryPagesInItsWebView() {
        // Maps string ids to their texts, so that menus are compared by their labels.
        fun labels(vararg ids: Int) = ids.map { app.getString(it) }
        fun ProfileFragment.menu() = requireView().findViewById<RecyclerView>(R.id.profileMenuView)
        fun ProfileFragment.labels() = (menu().adapter as ProfileMenuAdapter).currentList.map { it.label }
        val pages = labels(R.string.profile_about, R.string.profile_privacy, R.string.profile_faq,
            R.string.profile_partner, R.string.profile_rules)
        // When logged out, the menu holds the five entry pages followed by the login entry.
        assertEquals(pages + labels(R.string.profile_login), (mainActivity().page(4) as ProfileFragment).labels())

        login("bernd")
        val main = mainActivity()
        main.binding.bottomNav.selectedItemId = R.id.profile
        val profile = main.page(4) as ProfileFragment
        // After login the list grows to ten entries: three for the user, the five pages, then
        // settings and logout.
        waitFor { profile.labels().size == 10 }
        assertEquals(labels(R.string.profile_edit_profile, R.string.profile_radar_my_reports, R.string.profile_radar_about) +
            pages + labels(R.string.settings, R.string.profile_logout), profile.labels())
        // The entries that login adds sit above the list's first layout, so the user scrolls up.
        profile.menu().scrollToPosition(0)
        waitFor { profile.menu().findViewHolderForAdapterPosition(0) != null }
        // Position 0 is edit profile, which opens its page in the fragment's own WebView under
        // that title.
        profile.menu().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pageView = profile.requireView().findViewById<View>(R.id.profileWebView)
        assertEquals(View.VISIBLE, pageView.visibility)
        assertEquals(app.getString(R.string.profile_edit_profile), profile.requireView().findViewById<TextView>(R.id.title).text)
        val webView = pageView.findViewById<WebView>(R.id.webView)
        // Unlike results and chat, the profile address has no user parameter, yet it gets the same
        // bearer value in both headers.
        waitFor { shadowOf(webView).lastLoadedUrl == "$web/profile?lang=1" }
        val bearer = "Bearer " + SrPreferences.getAccessToken("bernd")
        assertEquals(mapOf("Authorization" to bearer, "AuthorizationApp" to bearer), shadowOf(webView).lastAdditionalHttpHeaders)
        // Back hides the page view, shows the menu again and clears the WebView's cache.
        profile.requireView().findViewById<View>(R.id.displayBackButton).performClick()
        assertEquals(View.GONE, pageView.visibility)
        assertEquals(View.VISIBLE, profile.menu().visibility)
        waitFor { shadowOf(webView).wasClearCacheCalled() }
        // Position 8 is settings (three user entries and five pages come first), and it loads
        // /settings in the same WebView.
        profile.menu().scrollToPosition(8)
        waitFor { profile.menu().findViewHolderForAdapterPosition(8) != null }
        profile.menu().findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        waitFor { shadowOf(webView).lastLoadedUrl == "$web/settings?lang=1" }

        // On the stage server the menu also shows the web user id from the token's URL-safe payload.
        db {
            // The stored token of uid 1002 and the target instance are both changed before the new
            // activity is built.
            uinfoDao().insert(uinfoDao().findByUid(1002)!!.apply { token = "h.eyJyZWYiOiJ3LTEwMDI_PiJ9.s" })
            appSettingsDao().insert(appSettingsDao().get()!!.apply { targetInstance = Target.STAGE })
        }
        val stage = Robolectric.buildActivity(MainActivity::class.java).setup()
        val stageProfile = stage.get().page(4) as ProfileFragment
        // The ViewModel must hold STAGE before pause and resume, after which the last menu label
        // must be the id line.
        waitFor { stage.get().mainActivityViewModel.appSettings.value?.targetInstance == Target.STAGE }
        stage.pause().resume()
        waitFor { stageProfile.labels().last() == "FlowD User Id: w-1002?>" }
    }

    @Test
    fun webViewActivityShowsPageAndItsSuccessMakesMainActivityCloseIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The launch intent wraps a WebViewActivity intent for url_register, and MainActivity must
        // start it for a result.
        main.newIntent(MainActivity.buildLaunchWebviewIntent(app, WebViewActivity.buildIntent(app, R.string.url_register, true)))
        val request = shadowOf(main.get()).nextStartedActivityForResult.intent
        val page = webActivity(request)
        // Registration loads from the sr_login_host host, not from sr_web_host.
        waitFor { shadowOf(page.webView()).lastLoadedUrl == "http://" + app.getString(R.string.sr_login_host) + "/web/register?lang=1" }
        (shadowOf(page.webView()).getJavascriptInterface("SrApp") as SrJsInterface).postMessage("success")
        idle()
        // Hands the page's result back to MainActivity as the system would. MainActivity must then
        // start WebViewActivity again, and that activity finishes at once.
        shadowOf(main.get()).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        val exit = shadowOf(main.get()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, exit.component?.className)
        assertTrue(webActivity(exit).isFinishing)
    }

    @Test
    fun debugLogReachesLogEndpointsWithAppCredentials() {
        runBlocking {
            // runBlocking returns only after both calls finish, so they are complete before the
            // server's record is read.
            val repository = DebugRepository(Target.valueOfFlavour(), app.resources)
            repository.logMessage("error", "WEB", "boom")
            repository.logSecretActivation()
        }
        val calls = server.logCalls()
        // The paths come in call order: the error log first, then the secret activation.
        assertEquals(listOf("/api/v1/app/log_error", "/api/v1/app/track_secret_activation"), calls.map { it["path"] })
        assertEquals(listOf("error", "WEB", "boom"), listOf(calls[0]["severity"], calls[0]["tag"], calls[0]["message"]))
    }

    @Test
    fun authorisationHeadersFollowTheEndpoint() {
        val repository = DebugRepository(Target.valueOfFlavour(), app.resources)
        // Builds a request on apiUrl plus the path, and keeps only the headers that
        // addAuthorisationIfNeeded adds, as a map.
        fun headers(path: String) = repository.addAuthorisationIfNeeded(Request.Builder().url(repository.apiUrl + path).build())
            .headers.toMap()
        // Without an access token, the kmbook path gets the Api-Key header alone.
        assertEquals(mapOf("Api-Key" to repository.apiKey), headers("/v1/kmbook/1001"))
        // Surrounding whitespace is trimmed: " tok\n" gives "Bearer tok", which takes the place of
        // Api-Key.
        repository.accessToken = " tok\n"
        assertEquals(mapOf("Authorization" to "Bearer tok"), headers("/v1/kmbook/1001"))
    }

    @Test
    fun pageUrlTakesManualUrlFirstElseFormatsEncodedUserName() {
        val host = webActivity(WebViewActivity.buildIntent(app, R.string.url_about, true))
        val fragment = WebViewFragment.newInstance(R.string.url_chat, "anna maria&co", true)
        // commitNow, so the fragment's view exists before webView() calls requireView.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        // The user name is form-encoded: "anna maria&co" becomes anna+maria%26co, with the space
        // turned into + and & into %26.
        waitFor { shadowOf(fragment.webView()).lastLoadedUrl == "$web/chat?lang=1&user=anna+maria%26co" }
        // Once manualUrl is set, the next doLoad loads it instead of the formatted address.
        fragment.manualUrl = "$web/manual"
        fragment.doLoad(null)
        waitFor { shadowOf(fragment.webView()).lastLoadedUrl == "$web/manual" }
    }
}
