/*
 * Opens an external browser for a link carried in the URL's query. It reads the "link" parameter,
 * URL-decodes it and passes it to Gamebase.WebView.openWebBrowser. The method returns false when
 * arguments are missing or no link parameter is found, and true once the open call has been made.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLDecoder

class OpenBrowserProtocol : CustomSchemeHandler, Parcelable {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null || view == null || url == null || url.isEmpty()) {
            return false
        }

        val query = URI(url).rawQuery
        // For example, the query "x=1&flag&link=abc%20def" yields the pairs (x, 1) and (link,
        // abc%20def). "flag" has no "=" and is dropped, and limit 2 keeps any later "=" inside the
        // value. Only the first pair keyed "link" is used.
        val parameter = query
                ?.split("&") // parameter list
                ?.filter { it.contains("=") }
                ?.map { param ->
                    param.split("=", limit = 2).let { Pair(it[0], it[1]) }
                }
                ?.firstOrNull { it.first == "link" }
                ?: return false

        // rawQuery keeps percent-encoding, so only the value is decoded: "abc%20def" becomes "abc
        // def", and "+" also becomes a space.
        parameter.second?.let { href ->
            Gamebase.WebView.openWebBrowser(activity, decodeUrlParameter(href))
        } ?: return false

        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, i: Int) {}

    class Creator : Parcelable.Creator<OpenBrowserProtocol> {
        override fun createFromParcel(parcel: Parcel): OpenBrowserProtocol {
            return OpenBrowserProtocol()
        }

        override fun newArray(i: Int): Array<OpenBrowserProtocol?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        const val scheme = "gamebase"

        const val host = "openbrowser"

        @JvmField
        val CREATOR = Creator()

        @Throws(UnsupportedEncodingException::class)
        private fun decodeUrlParameter(url: String): String =
                URLDecoder.decode(url, "utf-8")
    }
}
