/*
 * Lets the owner hook a single action onto the moment a WebView page finishes loading.
 */
package org.brivotia.stadtradeln.ui.webview

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Calls the callback set by [setOnPageFinishedCallback] whenever a page has finished loading.
 */
class SrWebClient : WebViewClient() {
    /**
     * Null until set; a later set replaces the earlier callback, so only one is held at a time.
     */
    private var onPageFinishedCallback: (() -> Unit)? = null

    fun setOnPageFinishedCallback(callback: () -> Unit) {
        onPageFinishedCallback = callback
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinishedCallback?.invoke()
    }
}
