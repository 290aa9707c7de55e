/*
 * Handles the web page's contact request. The query is parsed into decoded parameters, and the
 * target is taken from launching data or else from the page's fallback. The target is then opened
 * in the asking view or in an external browser. Only openInBrowser is parcelled, and it is enough
 * to rebuild the handler.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler
import java.net.URI
import java.net.URLDecoder

/**
 * Answers `gamebase://opencontact?type=loadurl&purpose=&userId=&fallbackUrl=`: opens the
 * customer-service page that launching data names, else the fallback URL, in the web view that
 * asked, or in the browser when [openInBrowser].
 */
class OpenContactProtocol(private val openInBrowser: Boolean) : CustomSchemeHandler, Parcelable {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null || view == null || url == null) {
            return false
        }
        // rawQuery keeps escapes, so each value is decoded only once after splitting; parts
        // without = are dropped, and a repeated key keeps its last value.
        val parameters = URI(url).rawQuery?.split("&")?.map { it.split("=", limit = 2) }
            ?.filter { it.size == 2 }?.associate { it[0] to URLDecoder.decode(it[1], "utf-8") }.orEmpty()
        val csUrl = Gamebase.Launching.getLaunchingInformations().customerServiceUrl
        // An empty or absent customer-service URL falls back to fallbackUrl, and when both are
        // empty the scheme is left unhandled.
        val target = csUrl?.takeIf { it.isNotEmpty() } ?: parameters["fallbackUrl"]?.takeIf { it.isNotEmpty() } ?: return false
        // Any type other than loadurl, including a missing one, also opens the browser; e.g.
        // type=loadurl with openInBrowser false loads the target into the same view.
        if (openInBrowser || parameters["type"] != OpenContactSchemeType.loadurl.name) {
            Gamebase.WebView.openWebBrowser(activity, target)
        } else {
            view.loadUrl(target)
        }
        return true
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (openInBrowser) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OpenContactProtocol> {
            override fun createFromParcel(parcel: Parcel) = OpenContactProtocol(parcel.readInt() == 1)

            override fun newArray(size: Int): Array<OpenContactProtocol?> = arrayOfNulls(size)
        }
    }
}
