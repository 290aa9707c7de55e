/*
 * Claims a URL only when it receives an activity, a WebView and a non-empty URL, and does nothing
 * with the URL beyond logging it. The class holds no state, so parceling writes nothing and the
 * Creator builds a fresh instance.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler

class DoNotLoadUrlProtocol : CustomSchemeHandler, Parcelable {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // Returns false if any argument is null or the URL is empty. Otherwise it returns true
        // without acting on the URL.
        return if (activity != null && view != null && url != null && url.isNotEmpty()) {
            Logger.d(TAG, "Do not redirect url : $url")
            true
        } else {
            false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, i: Int) {}

    class Creator : Parcelable.Creator<DoNotLoadUrlProtocol> {
        override fun createFromParcel(parcel: Parcel): DoNotLoadUrlProtocol {
            return DoNotLoadUrlProtocol()
        }

        override fun newArray(i: Int): Array<DoNotLoadUrlProtocol?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        const val scheme = ""

        const val host = ""

        private const val TAG = "DoNotLoadUrlProtocol"

        @JvmField
        val CREATOR = Creator()
    }
}
