/*
 * Base class for WebView file-chooser handlers. It keeps the context and the upload and
 * permission-error listeners, and it resolves a FileProvider authority once at construction for
 * subclasses to build content URIs with. Subclasses implement three steps: startFileChooser, then
 * onRequestPermissionsResult if a permission was requested, then onActivityResult. The shared
 * request codes let each subclass pick out its own results. onDismiss cleans up temporary images
 * left by camera captures.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.media.copyFileToMediaStore
import com.pridalio.android.gamebase.media.removeFile
import com.pridalio.android.gamebase.webview.WebViewActivity.PermissionErrorListener
import com.pridalio.android.gamebase.webview.WebViewActivity.UploadListener
import kotlinx.coroutines.Dispatchers

internal abstract class FileUploader(
    private val context: Context,
    private val uploadListener: UploadListener,
    private val permissionErrorListener: PermissionErrorListener
) {

    /**
     * Authority of this app's FileProvider. Because it is resolved in init, construction throws
     * PackageManager.NameNotFoundException when no such provider is declared in the manifest.
     */
    private val authority: String

    companion object {
        const val TAG = "FileUploader"
        /**
         * The permission and activity request codes are all distinct, so an uploader that receives
         * a result meant for another one can tell it apart and ignore it.
         */
        const val CAMERA_CAPTURE_PERMISSION_REQUEST_CODE: Int = 10
        const val MEDIA_PERMISSION_REQUEST_CODE: Int = 20
        const val MULTIPLE_UPLOAD_PERMISSION_REQUEST_CODE: Int = 30
        const val DOCUMENT_REQUEST_CODE: Int = 38601
        const val CAMERA_CAPTURE_REQUEST_CODE: Int = 38602

        // Prefix of temporary image files, so that they can be found and removed later
        const val FILE_PREFIX: String = "img_gamebase_"
    }

    init {
        authority = resolveAuthority(context)
    }

    abstract fun startFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    )

    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    abstract fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    )

    private fun resolveAuthority(context: Context): String {
        // Looks up the androidx FileProvider component in this app's own package and returns the
        // authority string declared for it.
        return ComponentName(
            context,
            FileProvider::class.java
        ).let {
            context.packageManager.getProviderInfo(
                it,
                PackageManager.GET_META_DATA
            )
        }.authority
    }

    fun getContext(): Context {
        return context
    }

    fun getAuthority(): String {
        return authority
    }

    fun onDismiss(context: Context) {
        Logger.d(TAG, "onDismiss()")
        // Runs on the IO dispatcher because it lists and copies files; it uses the context passed
        // here, not the stored one.
        GamebaseDispatcher.launch(Dispatchers.IO) {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(TAG, "Media not mounted, can not access to External storage.")
                return@launch
            }
            val fileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

            // listFiles returns null when the directory is missing, in which case nothing happens;
            // only files named with FILE_PREFIX are touched.
            fileDir?.listFiles()
                ?.filter { it.name.startsWith(FILE_PREFIX) }
                ?.forEach {
                    // From Android 10, each file is copied into MediaStore and deleted only when
                    // the copy reports success, so a failed copy stays and is retried on the next
                    // dismiss. Older versions hand the file to removeFile.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (context.copyFileToMediaStore(it, authority)) {
                            Logger.d(TAG, "Copy to mediaStore success. remove temp file ${it.name}")
                            it.delete()
                        }
                    } else {
                        it.removeFile(context)
                    }
                }
        }
    }

    fun getPermissionErrorListener(): PermissionErrorListener {
        return permissionErrorListener
    }

    fun getUploadListener(): UploadListener {
        return uploadListener
    }
}
