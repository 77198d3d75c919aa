/*
 * Gives every activity of the app a foreground flag and one shared result launcher. Results from
 * that launcher go to every attached SrFragment.
 */
package org.brivotia.stadtradeln

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the app's activities. Activities started through [activityResultLauncher] report their
 * result to [onResultReceived], which hands it to every [SrFragment] of this activity.
 */
open class SrActivity : AppCompatActivity() {
    /**
     * True between onResume and onPause.
     */
    val resumed = AtomicBoolean(false)

    /**
     * Registered at construction, as AndroidX requires launchers to exist before the activity is
     * created.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onResultReceived(it)
        }

    /**
     * The flag is an AtomicBoolean, so code on other threads can read it without further locking.
     */
    override fun onResume() {
        super.onResume()
        resumed.set(true)
    }

    override fun onPause() {
        super.onPause()
        resumed.set(false)
    }

    open fun onResultReceived(activityResult: ActivityResult) {
        // Only top-level fragments that extend SrFragment receive the result, and each one gets
        // the same result, so each must check whether the result concerns it. Overriding this
        // method without calling super stops the fan-out.
        supportFragmentManager.fragments.filterIsInstance<SrFragment>().forEach {
            it.onResultReceived(activityResult)
        }
    }
}
