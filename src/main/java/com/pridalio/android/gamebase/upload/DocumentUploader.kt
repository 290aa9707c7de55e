/*
 * Lets a WebView page pick any kind of file through the system document picker and hands the
 * chosen URIs back to the page's file chooser callback. startFileChooser launches an
 * ACTION_OPEN_DOCUMENT intent under a fixed request code. onActivityResult ignores results that
 * carry any other code, then passes the parsed URIs, or null, to the callback and signals
 * completion to the upload listener. No runtime permission step is involved.
 */
package com.pridalio.android.gamebase.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.media.parseResultUris
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.FileUploader

internal class DocumentUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    onShowPermissionError: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, onShowPermissionError) {

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // Results from other launches on the same activity are skipped, so this value must stay
        // equal to the code passed to startActivityForResult in startFileChooser.
        if (requestCode != 38601) return

        if (resultCode == Activity.RESULT_OK && intent != null) {
            val results = parseResultUris(intent.clipData, resultCode, intent)

            filePathCallback?.onReceiveValue(results)
            getUploadListener().onUploadComplete()
        } else {
            // A cancelled pick or a missing intent still answers the callback with null, which
            // closes the page's pending chooser request, and the listener is notified either way.
            filePathCallback?.onReceiveValue(null)
            getUploadListener().onUploadComplete()
        }
    }
    override fun startFileChooser(activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) {
        // Accept types are read from the intent the params would build. Null params, or no
        // EXTRA_MIME_TYPES extra, leave this null, and then the picker gets no MIME filter.
        val mimeTypes = fileChooserParams?.createIntent()?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        val allowMultiple = fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type shows every file. EXTRA_MIME_TYPES, when present, narrows the
            // picker to the page's accept types.
            type = "*/*"

            if (!mimeTypes.isNullOrEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
            if (allowMultiple) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        activity.startActivityForResult(intent, 38601)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Picking documents requests no runtime permission
    }
}
