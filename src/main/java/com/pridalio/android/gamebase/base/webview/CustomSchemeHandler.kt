package com.pridalio.android.gamebase.base.webview

import android.app.Activity
import android.webkit.WebView

/**
 * A handler of the URLs of one scheme and host that a web view is asked to load.
 */
interface CustomSchemeHandler {
    /** True when the handler took the URL, so the web view does not load it. */
    fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean
}
