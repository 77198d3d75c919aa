/*
 * Forwards a web page's file picker requests to a lambda supplied by the caller.
 */
package org.brivotia.stadtradeln.ui.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Hands a page's file chooser request to [fileChooser], which answers whether it takes it.
 */
class SrWebChromeClient(
    private val fileChooser: (ValueCallback<Array<Uri>>) -> Boolean
) : WebChromeClient() {
    /**
     * When WebView passes no callback, the lambda is skipped and false is returned, just as when
     * the lambda declines the request.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean = filePathCallback?.let { fileChooser(it) } ?: false
}
