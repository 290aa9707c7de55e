/*
 * Handles the ban page's request for ban details and can be passed through a parcel. The twelve
 * constructor values are paired by position with KEYS to build the page's JSON. They are also
 * written to and read from a parcel in that same order. When the URL has no callback, the handler
 * returns false and does not handle the URL.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler
import org.json.JSONObject
import java.net.URI

/**
 * Answers the ban page's `gamebase://getBanInfo?callback=<function>`: the page's function is called
 * with the ban's texts and values as one JSON object.
 */
class BanInfoProtocol(
    private val title: String,
    private val descriptionLabel: String,
    private val userIdLabel: String,
    private val userId: String?,
    private val reasonLabel: String,
    private val reason: String?,
    private val dateLabel: String,
    private val date: String,
    private val csGuideMessage: String,
    private val csLabel: String,
    private val csUrl: String,
    private val csInfo: String?
) : CustomSchemeHandler, Parcelable {

    /**
     * The order here must match KEYS and the order in which CREATOR reads, because zip pairs them
     * by index; a reordered entry would put values under the wrong keys or into the wrong
     * constructor slots.
     */
    private fun values() = listOf(title, descriptionLabel, userIdLabel, userId, reasonLabel, reason, dateLabel, date, csGuideMessage, csLabel, csUrl, csInfo)

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (view == null || url == null) {
            return false
        }
        // The query, as URI decodes it, is split on & and then at the first =; e.g.
        // callback=showBan&x=1 gives showBan, and a part without = is skipped.
        val callback = URI(url).query?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { it[0] == "callback" && it.size == 2 }?.get(1) ?: return false
        val info = JSONObject()
        // A null userId, reason or csInfo makes JSONObject.put remove that key, so the page gets
        // no such field.
        KEYS.zip(values()).forEach { (key, value) -> info.put(key, value) }
        // The JSON object's text becomes the function's argument, e.g. showBan({"title":...});
        view.evaluateJavascript("$callback($info);", null)
        return true
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        values().forEach { dest.writeString(it) }
    }

    companion object {
        private val KEYS = listOf("title", "descriptionLabel", "userIdLabel", "userId", "reasonLabel", "reason",
            "dateLabel", "date", "csGuideMessage", "csLabel", "csUrl", "csInfo")

        @JvmField
        val CREATOR = object : Parcelable.Creator<BanInfoProtocol> {
            override fun createFromParcel(parcel: Parcel): BanInfoProtocol {
                // Reads twelve strings in the order writeToParcel wrote them; indexes 3, 5 and 11
                // are the nullable fields, and the rest are asserted non-null.
                val v = List(KEYS.size) { parcel.readString() }
                return BanInfoProtocol(v[0]!!, v[1]!!, v[2]!!, v[3], v[4]!!, v[5], v[6]!!, v[7]!!, v[8]!!, v[9]!!, v[10]!!, v[11])
            }

            override fun newArray(size: Int): Array<BanInfoProtocol?> = arrayOfNulls(size)
        }
    }
}
