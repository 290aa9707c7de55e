/*
 * Handles store URLs from a WebView by parsing the URL into an Intent and starting it from the
 * given activity. Missing arguments, a null parsed intent and unexpected exceptions are reported
 * through purchaseStabilityCodeFuncWithException. When no app can take the intent, a dialog offers
 * to open the store's download page. The method returns true on every path. The class has no
 * state, so its Parcelable support writes nothing.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.webview.CustomSchemeHandler

class OnestoreProtocol : CustomSchemeHandler, Parcelable {

    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // Each missing argument is reported, yet the method still returns true, the same value as
        // for a handled URL.
        if (activity == null) {
            purchaseStabilityCodeFuncWithException(FUNC, "activity is null!")
            return true
        }

        if (view == null) {
            purchaseStabilityCodeFuncWithException(FUNC, "view is null!")
            return true
        }

        if (url == null || url.isEmpty()) {
            purchaseStabilityCodeFuncWithException(FUNC, "url is empty!")
            return true
        }

        try {
            // The whole URL string is parsed into an Intent. Parse errors fall into the generic
            // Exception branch below.
            val intent = Intent.parseUri(url, 1)

            if (intent != null) {
                // Adding the browsable category and clearing component and selector means the
                // target is chosen by the intent's action, data and categories, not by any class
                // named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                activity.startActivity(intent)
            } else {
                purchaseStabilityCodeFuncWithException(FUNC, "parsed intent is null!")
            }
        } catch (e: ActivityNotFoundException) {
            // Cancel is disabled, so the dialog closes only through one of its two buttons. The
            // decline button just logs.
            AlertDialog.Builder(activity)
                    .setMessage("원스토어 설치가 필요합니다.\n원스토어를 설치하시겠습니까?")
                    .setPositiveButton("확인") { dialogInterface, i -> openOnestoreDownloadPage(activity, dialogInterface, i) }
                    .setNegativeButton("취소") { dialogInterface, i -> onInstallDeclined(dialogInterface, i) }
                    .setCancelable(false)
                    .show()
        } catch (e: Exception) {
            // Other failures are logged and wrapped with code 9999 under this class's domain, with
            // the original kept as the cause.
            val errorMessage = "Exception occurred. : " + e.message
            Logger.w(TAG, errorMessage)
            val exception = GamebaseException("com.pridalio.android.gamebase.protocol.OnestoreProtocol", 9999, errorMessage, e)
            purchaseStabilityCodeFuncWithException(FUNC, errorMessage, exception)
        }

        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, i: Int) {}

    class Creator : Parcelable.Creator<OnestoreProtocol> {
        override fun createFromParcel(parcel: Parcel): OnestoreProtocol {
            return OnestoreProtocol()
        }

        override fun newArray(i: Int): Array<OnestoreProtocol?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        const val scheme = "onestore"

        const val host = ""

        private const val FUNC = "OnestoreProtocol.shouldHandleCustomScheme"

        private const val TAG = "OnestoreProtocol"

        // onestore download url for korean
        private const val ONESTORE_DOWNLOAD_REDIRECT_URL_KR = "https://m.onestore.co.kr/mobilepoc/etc/marketDownloadGuide.omp"

        @JvmField
        val CREATOR = OnestoreProtocol.Creator()

        /**
         * Opens the download page with a plain view intent. Failures here are only logged, and the
         * dialog arguments go unused.
         */
        private fun openOnestoreDownloadPage(activity: Activity, dialogInterface: DialogInterface, i: Int) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(ONESTORE_DOWNLOAD_REDIRECT_URL_KR)
                activity.startActivity(intent)
            } catch (e: Exception) {
                Logger.w(TAG, "원스토어 설치 페이지 이동 중 알 수 없는 오류가 발생하였습니다.")
            }
        }

        private fun onInstallDeclined(dialogInterface: DialogInterface, i: Int) {
            Logger.d(TAG, "설치를 취소하였습니다.")
        }
    }
}
