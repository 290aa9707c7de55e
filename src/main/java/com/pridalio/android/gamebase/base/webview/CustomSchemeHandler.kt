package com.pridalio.android.gamebase.base.webview

import android.app.Activity
import android.webkit.WebView

/**
 * A handler of the URLs of one scheme (and host) opened in the SDK's web view; true when it took
 * the URL.
 */
interface CustomSchemeHandler {
    fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean
}
