/*
 * Chooses which uploader handles a WebView file chooser request. Missing params fall back to
 * document picking. Otherwise the accept types are resolved once, a capture request selects the
 * camera uploader, and accept types that are all image, audio or video MIME types or extensions
 * select the media uploader. Anything else goes to document picking.
 */
package com.pridalio.android.gamebase.upload

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

internal class UploaderFactory {

    companion object {
        private fun resolveAcceptTypes(params: FileChooserParams): Array<String> {
            // The EXTRA_MIME_TYPES array from the built intent is used first, and the raw
            // acceptTypes only when that extra is absent.
            return params.createIntent()
                .getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
                ?: params.acceptTypes
        }

        /**
         * WebChromeClient의 onShowFileChooser 콜백에서 전달받은 FileChooserParams를 기반으로
         * 캡처 여부와 accept 타입에 맞는 FileUploader 인스턴스를 생성한다.
         *
         */
        fun createUploader(
            context: Context,
            params: FileChooserParams?,
            uploadListener: WebViewActivity.UploadListener,
            onShowPermissionError: WebViewActivity.PermissionErrorListener
        ): FileUploader {
            if (params == null) {
                return DocumentUploader(context, uploadListener, onShowPermissionError)
            }

            val acceptTypes = resolveAcceptTypes(params)

            // Capture is tested first, so a capture request with accept [".pdf"] still gets the
            // camera uploader.
            return when {
                params.isCaptureEnabled -> {
                    CameraCaptureUploader(context, uploadListener, onShowPermissionError)
                }
                AcceptTypeMatcher.allAcceptTypesAreMedia(acceptTypes) -> {
                    MediaUploader(context, uploadListener, onShowPermissionError)
                }
                else -> {
                    DocumentUploader(context, uploadListener, onShowPermissionError)
                }
            }
        }
    }
}
