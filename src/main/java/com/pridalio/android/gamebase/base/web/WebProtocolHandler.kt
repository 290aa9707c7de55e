/*
 * Keeps a web view's URL handlers, keyed by scheme and host, and starts with three built-in ones.
 * It picks the handler for a URL by its exact host first, then by the scheme's catch-all. The
 * registry writes itself to a Parcel and reads back the same entries.
 */
package com.pridalio.android.gamebase.base.web

import android.os.Parcel
import android.os.Parcelable
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler
import com.pridalio.android.gamebase.protocol.DoNotLoadUrlProtocol
import com.pridalio.android.gamebase.protocol.OnestoreProtocol
import com.pridalio.android.gamebase.protocol.OpenBrowserProtocol
import com.pridalio.android.gamebase.uri.ParsedUri

/**
 * The URL handlers of a web view by scheme and host; host "" takes every host of its scheme.
 * Handlers are Parcelable, so the registry rides in a [com.pridalio.android.gamebase.web.WebViewIntent].
 */
class WebProtocolHandler() : Parcelable {
    /**
     * Insertion order is kept, so entries are written to the parcel in a fixed order; putting an
     * existing key replaces its handler but keeps its place.
     */
    private val protocols = LinkedHashMap<Pair<String, String>, CustomSchemeHandler>()

    init {
        setProtocol(OpenBrowserProtocol.scheme, OpenBrowserProtocol.host, OpenBrowserProtocol())
        setProtocol(OnestoreProtocol.scheme, OnestoreProtocol.host, OnestoreProtocol())
        setProtocol(DoNotLoadUrlProtocol.scheme, DoNotLoadUrlProtocol.host, DoNotLoadUrlProtocol())
    }

    fun setProtocol(scheme: String, host: String, handler: CustomSchemeHandler) {
        protocols[scheme to host] = handler
    }

    fun getProtocol(url: String?): CustomSchemeHandler? {
        val uri = ParsedUri(url)
        val scheme = uri.scheme ?: return null
        // For a URL with scheme foo and host bar, it tries (foo, bar), then (foo, ""); a URL
        // without a scheme gets null.
        return protocols[scheme to (uri.host ?: "")] ?: protocols[scheme to ""]
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(protocols.size)
        protocols.forEach { (key, handler) ->
            dest.writeString(key.first)
            dest.writeString(key.second)
            // Every handler must be Parcelable; any other handler makes this cast throw
            // ClassCastException.
            dest.writeParcelable(handler as Parcelable, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebProtocolHandler> {
            // The constructor re-adds the built-ins first, and the parcel's entries then replace
            // them under the same keys.
            override fun createFromParcel(parcel: Parcel) = WebProtocolHandler().apply {
                repeat(parcel.readInt()) {
                    setProtocol(parcel.readString()!!, parcel.readString()!!,
                        parcel.readParcelable<Parcelable>(WebProtocolHandler::class.java.classLoader) as CustomSchemeHandler)
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<WebProtocolHandler>(size)
        }
    }
}
