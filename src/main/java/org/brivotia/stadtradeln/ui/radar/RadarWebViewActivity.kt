/*
 * The fragment gets the URL from the intent, or an empty string when the extra is missing,
 * together with null and false. Both callbacks are set before the fragment is committed, so a
 * message from the page can close the activity. The abort path calls no setResult, so the
 * cancelled result is Android's default.
 */
package org.brivotia.stadtradeln.ui.radar

import android.os.Bundle
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.databinding.RadarWebViewActivityBinding
import org.brivotia.stadtradeln.ui.webview.WebViewFragment

/**
 * Shows the radar page given in the "ManualUrlToLoad" extra. The page's success message finishes
 * with RESULT_OK, its abort message finishes with RESULT_CANCELED.
 */
class RadarWebViewActivity : SrActivity() {

    private lateinit var binding: RadarWebViewActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RadarWebViewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val fragment = WebViewFragment.newInstance(intent.getStringExtra(EXTRA_URL) ?: "", null, false)
        fragment.successMessageCallback = {
            setResult(RESULT_OK)
            finish()
        }
        fragment.abortMessageCallback = {
            finish()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    companion object {
        const val EXTRA_URL = "ManualUrlToLoad"
    }
}
