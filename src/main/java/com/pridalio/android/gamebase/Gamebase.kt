package com.pridalio.android.gamebase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.web.WebViewIntent
import com.pridalio.android.gamebase.webview.WebViewActivity
import org.json.JSONObject

/**
 * The game's entry to the SDK.
 */
object Gamebase {
    /** The SDK's version; every adapter must carry the same. */
    @JvmStatic
    fun getSDKVersion(): String = "2.58.0"

    @JvmStatic
    fun isDebugMode(): Boolean = GamebaseSystemInfo.getInstance().isDebugMode

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseExceptionUtils.ExceptionStatus.isSuccess(exception)

    /** The language of the SDK's texts: the device's, or the one launching data or the game picked. */
    @JvmStatic
    fun getDisplayLanguageCode(): String = GamebaseSystemInfo.getInstance().displayLanguageCode

    @JvmStatic
    fun getUserID(): String? = GamebaseCore.getInstance().authToken?.userId

    @JvmStatic
    fun getAccessToken(): String? = GamebaseCore.getInstance().authToken?.accessToken

    object Launching {
        /** The launching data of the last initialize; empty before it. */
        @JvmStatic
        fun getLaunchingInformations(): LaunchingInfo = GamebaseCore.getInstance().launchingInfo ?: LaunchingInfo(JSONObject())
    }

    /** The IdP of the last login; set by login. */
    @JvmStatic
    fun getLastLoggedInProvider(): String? = GamebaseCore.getInstance().lastLoggedInProvider

    object WebView {
        /**
         * Opens [url] in a web view. A URL starting with one of [schemes] goes to [schemeCallback];
         * [closeCallback] is called when the view closes.
         */
        @JvmStatic
        fun showWebView(activity: Activity, url: String, configuration: GamebaseWebViewConfiguration?, closeCallback: GamebaseCallback?,
                        schemes: List<String>?, schemeCallback: GamebaseDataCallback<String>?) {
            GamebaseCore.getInstance().internalReport?.reportOpenWebView(url, configuration, null)
            WebViewActivity.setCallbacks(closeCallback, schemes, schemeCallback)
            val intent = WebViewIntent(activity, WebViewActivity::class.java).setUrl(url).setProtocolHandler(WebProtocolHandler())
            configuration?.let { intent.setConfiguration(it) }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun closeWebView(activity: Activity) = WebViewActivity.close()

        /** Opens [url] in the device's browser. */
        @JvmStatic
        fun openWebBrowser(activity: Activity, url: String) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Logger.w("Gamebase", "No browser for $url: $e")
            }
        }
    }
}
