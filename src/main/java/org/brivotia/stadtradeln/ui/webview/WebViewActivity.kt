/*
 * Hosts a WebViewFragment configured from the starting intent and ends itself according to the
 * messages the page sends. buildIntent fills in the URL string resource id, the no-authentication
 * flag and the request code CODE_WEBVIEW. onCreate reads these back and passes the first logged-in
 * user to the fragment.
 */
package org.brivotia.stadtradeln.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.auth.CODE_WEBVIEW
import org.brivotia.stadtradeln.auth.FIELD_CODE
import org.brivotia.stadtradeln.auth.SrPreferences

/**
 * Shows one web page of the app in a [WebViewFragment]. The page's success message finishes it
 * with RESULT_OK and its request code; the abort message finishes it. Started with the "EXIT"
 * extra it finishes at once.
 */
class WebViewActivity : SrActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check comes before setContentView, so such a start shows no layout at all.
        if (intent.getBooleanExtra(EXTRA_EXIT, false)) {
            finish()
            return
        }
        setContentView(R.layout.activity_web_view)

        // Called for its effect alone, before getLoggedInUsers reads the users; firstOrNull yields
        // null when nobody is logged in, and a missing URL id reads as 0.
        SrPreferences.get(applicationContext)
        val fragment = WebViewFragment.newInstance(
            intent.getIntExtra(EXTRA_URL_STRING_ID, 0),
            SrPreferences.getLoggedInUsers().firstOrNull(),
            intent.getBooleanExtra(EXTRA_NO_AUTHENTICATION, false)
        )
        // The request code is copied from the starting intent, and it is CODE_WEBVIEW when
        // buildIntent made that intent; it tells the caller which start this result answers.
        fragment.successMessageCallback = {
            setResult(RESULT_OK, Intent().putExtra(FIELD_CODE, intent.getIntExtra(FIELD_CODE, 0)))
            finish()
        }
        fragment.abortMessageCallback = { finish() }
        // commitNow attaches the fragment before onCreate returns, after both callbacks are in
        // place.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitNow()
    }

    companion object {
        private const val EXTRA_EXIT = "EXIT"
        private const val EXTRA_URL_STRING_ID = "url_string_id"
        private const val EXTRA_NO_AUTHENTICATION = "no_authentication"

        fun buildIntent(context: Context, urlStringId: Int, noAuthentication: Boolean): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL_STRING_ID, urlStringId)
                putExtra(EXTRA_NO_AUTHENTICATION, noAuthentication)
                putExtra(FIELD_CODE, CODE_WEBVIEW)
            }
        }
    }
}
