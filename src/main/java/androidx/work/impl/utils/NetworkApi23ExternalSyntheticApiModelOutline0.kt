/*
 * Static wrappers that build platform job-scheduler and WebView objects, so callers get a
 * JobInfo.TriggerContentUri, a TracingConfig.Builder or a WebMessage through one call each; two
 * methods do nothing.
 */
package androidx.work.impl.utils

import android.app.job.JobInfo
import android.net.Uri
import android.webkit.TracingConfig
import android.webkit.WebMessage
import android.webkit.WebMessagePort

object NetworkApi23ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createTriggerContentUri(uri: Uri?, triggerFlags: Int): JobInfo.TriggerContentUri {
        return JobInfo.TriggerContentUri(uri, triggerFlags)
    }

    @JvmStatic
    fun createTracingConfigBuilder(): TracingConfig.Builder {
        return TracingConfig.Builder()
    }

    @JvmStatic
    fun createWebMessage(s: String?, ports: Array<WebMessagePort?>?): WebMessage {
        return WebMessage(s, ports)
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun emptyStub() {
    }
}
