/*
 * Shows a user's ban details in a web view activity and reports when that activity returns. show
 * stores the close listener and picks the page URL: a bundled asset page, or a non-empty app
 * meta-data value if one is set. showDetailWebView builds the localized labels, the date range and
 * a contact link, registers them as gamebase protocol handlers, and starts WebViewActivity for a
 * result. The hosting activity must forward its onActivityResult to onActivityResult2, which calls
 * the stored listener once and then drops it.
 */
package com.pridalio.android.gamebase.auth.ban

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.web.WebViewIntent
import com.pridalio.android.gamebase.protocol.BanInfoProtocol
import com.pridalio.android.gamebase.protocol.OpenContactProtocol
import com.pridalio.android.gamebase.protocol.OpenContactSchemeType
import com.pridalio.android.gamebase.webview.WebViewActivity
import java.net.URLEncoder
import java.text.DateFormat
import java.util.Locale

/**
 * 잠금 정보 상세 페이지를 보여주는 Class
 */
internal class BanDetailPage {
    /**
     * Called once per show, when a result with the detail page's request code arrives.
     */
    fun interface DetailCloseListener {
        fun onClosed()
    }

    private var closeListener: DetailCloseListener? = null
    /**
     * The listener is cleared after it is called, so a second result with the same request code
     * does nothing.
     */
    private fun notifyClosed() {
        Logger.d(TAG, "onClosed")
        if (closeListener != null) {
            closeListener?.onClosed()
            closeListener = null
        }
    }

    /**
     * 기본 웹뷰 상세 페이지를 보여준다.
     *
     * @param activity 대상 Activity
     * @param info     잠금 정보 객체
     * @param listener 상세 페이지가 닫힐 때 호출되는 리스너
     */
    fun show(activity: Activity, info: BanInfo, listener: DetailCloseListener?) {
        Logger.d(TAG, "show()")
        // This replaces any earlier listener. Only the most recent show caller is notified.
        closeListener = listener

        // 기본 URL
        var detailUrl = "file:///android_asset/Gamebase/html/ban/default-gamebase-banInfo.html"

        // 화면 프로젝트에 따라 다른 URL을 사용하길 원하면, meta-data로부터 읽어들인다.
        val urlReader = DetailUrlReader(activity)
        // hasDetailUrl is false for a missing, null or empty meta-data value, so in that case the
        // bundled asset page stays in use.
        if (urlReader.hasDetailUrl()) {
            detailUrl = urlReader.detailUrl ?: detailUrl
        }

        showDetailWebView(activity, detailUrl, info)
    }

    /**
     * 기본 웹뷰 상세 페이지를 보여준다.
     *
     * @param activity 대상 Activity
     * @param url      상세 화면을 표시할 URL
     * @param info     잠금 정보 객체
     */
    private fun showDetailWebView(activity: Activity, url: String, info: BanInfo) {
        Logger.d(TAG, "showDetailWebView($url)")
        val lang: GamebaseLanguage = GamebaseSystemInfo.getInstance().gamebaseLanguage
        var range = ""

        // The match ignores case. TEMPORARY gives "begin ~ end" in MEDIUM date style for the
        // default locale, for example "Mar 1, 2024 ~ Mar 8, 2024". PERMANENT gives a localized
        // label, and any other type leaves the range empty.
        if (info.banType.equals("TEMPORARY", ignoreCase = true)) {
            val df: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
            range = df.format(info.beginDate) + " ~ " + df.format(info.endDate)
        } else if (info.banType.equals("PERMANENT", ignoreCase = true)) {
            range = lang.getLocalizedStringValue("ban_permanent_label")
        }
        var fallbackUrl = ""
        try {
            fallbackUrl = URLEncoder.encode(info.csUrl, "utf-8")
        } catch (e: Exception) {
            // 인코딩에 실패하면 빈 fallbackUrl 을 사용한다.
        }
        // The page gets this gamebase opencontact link in place of the raw CS URL. It carries the
        // scheme type, purpose, user id and encoded fallback URL as query parameters.
        val insteadCsUrl = "gamebase://opencontact?type=" + OpenContactSchemeType.loadurl +
                "&purpose=openContactForBannedUser&userId=" + info.userId + "&fallbackUrl=" + fallbackUrl
        // The arguments alternate between localized labels and their values in a fixed order. The
        // page reads them through the getBanInfo protocol.
        val banInfoProtocol = BanInfoProtocol(
            lang.getLocalizedStringValue("ban_detailpage_title"),
            lang.getLocalizedStringValue("ban_description_label"),
            lang.getLocalizedStringValue("ban_user_id_label"),
            info.userId,
            lang.getLocalizedStringValue("ban_reason_label"),
            info.message,
            lang.getLocalizedStringValue("ban_date_label"),
            range,
            lang.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
            lang.getLocalizedStringValue("ban_cs_label"),
            insteadCsUrl,
            info.csInfo
        )
        // Only two hosts under the gamebase scheme are handled: getBanInfo returns the ban data,
        // and opencontact goes to OpenContactProtocol(false).
        val protocolHandler = WebProtocolHandler()

        // 웹 프로토콜 핸들러 설정
        protocolHandler.setProtocol("gamebase", "getBanInfo", banInfoProtocol)
        protocolHandler.setProtocol(
            "gamebase",
            "opencontact",
            OpenContactProtocol(false)
        )

        // Open WebViewActivity
        val intent = WebViewIntent(activity, WebViewActivity::class.java)
        intent.setProtocolHandler(protocolHandler)
        intent.setUrl(url)
        intent.setTitle(lang.getLocalizedStringValue("ban_title"))
        intent.setDebugMode(Gamebase.isDebugMode())
        // The activity is started for a result, so the hosting activity's onActivityResult gets
        // REQUEST_CODE_DETAIL_PAGE, and that is what closes the page logically.
        activity.startActivityForResult(
            intent,
            REQUEST_CODE_DETAIL_PAGE
        )
    }

    fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored. Any resultCode and any data, including null, count as
        // the page being closed.
        if (requestCode == REQUEST_CODE_DETAIL_PAGE) {
            // 웹뷰 액티비티로부터 결과값을 받음.
            Logger.d(
                TAG,
                "onActivityResult(RequestCode: $requestCode, ResultCode: $resultCode, data: $data)"
            )
            notifyClosed()
        }
    }

    // 상세 페이지 URL 정보를 meta-data로부터 읽어들일 때 사용하는 판독기.
    private class DetailUrlReader(context: Context) {
        /**
         * Stays null when the app has no meta-data bundle or the key is absent.
         */
        var detailUrl: String? = null

        init {
            // A NameNotFoundException is only printed, which leaves detailUrl null so the default
            // page is used.
            try {
                val pm = context.packageManager
                if (pm != null) {
                    val ai = pm.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                    val md = ai.metaData
                    detailUrl = md?.getString("com.gamebase.ban.detail.url")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        fun hasDetailUrl(): Boolean = !TextUtils.isEmpty(detailUrl)
    }

    companion object {
        private const val TAG = "BanDetailPage"

        /**
         * Must differ from any other request code the hosting activity starts activities with, or
         * their results would also close the detail page.
         */
        private const val REQUEST_CODE_DETAIL_PAGE = 38293
    }
}
