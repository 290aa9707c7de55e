package com.pridalio.android.gamebase.purchase.toastiap.result

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.protocol.OnestoreProtocol

/**
 * The store app's install prompt (IAP result 302): the ONE store's own link, which opens the store
 * app, or, when it isn't installed, asks to install it and opens its download page.
 */
internal object InstallHelper {
    fun install(activity: Activity, callback: ResultCallback) {
        val result = try {
            OnestoreProtocol().shouldHandleCustomScheme(activity, WebView(activity), "${OnestoreProtocol.scheme}://")
            PurchaseResult(PurchaseResult.CODE_SUCCESS, "The store app is opened or offered for install.")
        } catch (e: Exception) {
            PurchaseResult.fromThrowable(e)
        }
        callback.onResult(result)
    }
}
