/*
 * Bridges web page messages to native callbacks. Both entry points end in postMessage, which reads
 * the type on the calling thread and dispatches the message on the main looper.
 */
package org.brivotia.stadtradeln.ui.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebMessagePortCompat
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the web page's messages, through the "SrApp" JavaScript interface or a web message
 * port, and hands abort and success messages to [handler] on the main thread. A message is either
 * JSON with a "type" of "abort" or "success", or just that word; others are ignored.
 */
class SrJsInterface(private val handler: MessageHandler) : WebMessagePortCompat.WebMessageCallbackCompat() {
    interface MessageHandler {
        fun onMessageAbort(message: String)
        fun onMessageSuccess(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * JavaScript calls this method on a WebView thread rather than the main one, which is why the
     * dispatch is posted.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // JSON without a "type" gives "" from optString and is ignored. Text that is not JSON,
        // such as " abort ", falls back to its trimmed form, "abort". The handlers receive the
        // full original message, not the type.
        val type = try {
            JSONObject(message).optString("type")
        } catch (e: JSONException) {
            message.trim()
        }
        mainHandler.post {
            when (type) {
                "abort" -> handler.onMessageAbort(message)
                "success" -> handler.onMessageSuccess(message)
            }
        }
    }

    override fun onMessage(port: WebMessagePortCompat, message: WebMessageCompat?) {
        // Only text messages are read; getData throws for array buffers.
        if (message != null && message.type == WebMessageCompat.TYPE_STRING) {
            message.data?.let { postMessage(it) }
        }
    }
}
