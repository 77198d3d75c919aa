/*
 * Base fragment that must be hosted by an SrActivity: on attach it copies that activity's result
 * launcher, and on create it takes the SrLog instance. Subclasses override onResultReceived to
 * handle activity results.
 */
package org.brivotia.stadtradeln

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

abstract class SrFragment : Fragment() {
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var srLog: SrLog

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        srLog = SrLog.getInstance()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.apply {
            // Any other host throws, so subclasses can use activityResultLauncher once onAttach
            // has run.
            if (this !is SrActivity) throw RuntimeException("SrFragment needs to be attached to an SrActivity")
            else this@SrFragment.activityResultLauncher = activityResultLauncher
        }
    }

    open fun onResultReceived(activityResult: ActivityResult) {}
}
