/*
 * Lets a WebView file chooser return a photo taken with the device camera. startFileChooser checks
 * for camera hardware, stores the WebView callback, and then either launches the camera at once or
 * asks for the CAMERA permission. On a grant, onRequestPermissionsResult continues the same path.
 * Before each launch, createImageUri creates the target file and its FileProvider URI, which are
 * kept in tempFile and pendingUri. onActivityResult then hands that URI to the callback on
 * success, or deletes the file and cancels otherwise; both the success and cancel paths finish
 * with the upload listener's onUploadComplete.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionChecker
import com.pridalio.android.gamebase.upload.launchPermissionActivity
import com.pridalio.android.gamebase.webview.WebViewActivity.PermissionErrorListener
import com.pridalio.android.gamebase.webview.WebViewActivity.UploadListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CameraCaptureUploader(
    context: Context,
    uploadListener: UploadListener,
    permissionErrorListener: PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * FileProvider content URI of the file the camera writes to; it is set just before each launch
     * and handed back to WebView when the capture succeeds.
     */
    private var pendingUri: Uri? = null
    /**
     * Stored by startFileChooser so the permission path, which completes later in
     * onRequestPermissionsResult, can still answer or cancel the same request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /* Temporary capture file, deleted when the capture is cancelled */
    private var tempFile: File? = null

    companion object {
        const val TAG: String = "CameraCaptureUploader"
    }

    /**
     * FEATURE_CAMERA_ANY counts a front, back or external camera, so a device with only one of
     * them still qualifies.
     */
    private fun hasCamera(): Boolean {
        return getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * When this returns true, startFileChooser launches the camera without a permission request. A
     * false result makes it ask for CAMERA on API 23 and above, or report an error below that.
     */
    private fun needsCameraPermission(context: Context): Boolean {
        if (!PermissionChecker.isGranted(context, Manifest.permission.CAMERA)) {
            return true
        }
        return PermissionChecker.hasPermission(context, Manifest.permission.CAMERA)
    }

    /**
     * Only the first result is read because a single permission is requested; an empty array, as
     * delivered when the request is interrupted, counts as a denial.
     */
    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Passing null tells WebView the file chooser was cancelled; the listener is then told the
     * upload finished, just as on success.
     */
    private fun cancelUpload(callback: ValueCallback<Array<Uri>>?) {
        callback?.onReceiveValue(null)
        getUploadListener().onUploadComplete()
    }

    private fun createImageUri(context: Context): Uri? {
        // The name is FILE_PREFIX, then a timestamp to the second, then .jpg, so two captures in
        // the same second share one name; the prefix lets FileUploader.onDismiss find the file
        // later.
        @SuppressLint("SimpleDateFormat")
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "$FILE_PREFIX${timeStamp}.jpg"

        // The capture is written to a temporary file in app-specific external storage.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            // Null tells the caller that storage is unavailable, and launchCamera then cancels the
            // upload.
            return null
        }
        val fileDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val tempFile = File(fileDir, imageFileName)
        Logger.d(TAG, "create File ${tempFile.absolutePath}")
        this.tempFile = tempFile
        // The URI uses the authority resolved in FileUploader, so the file must lie in a path that
        // provider exposes; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, getAuthority(), tempFile)
    }

    private fun launchCamera(activity: Activity, uri: Uri?) {
        if (uri == null) {
            Logger.w(TAG, "external storage is currently not available.")
            cancelUpload(filePathCallback)
            return
        }

        // EXTRA_OUTPUT makes the camera app write the full image to the URI instead of returning a
        // thumbnail, and the grant flags give that app read and write access to the FileProvider
        // URI.
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        // The result comes back through onActivityResult under CAMERA_CAPTURE_REQUEST_CODE.
        activity.startActivityForResult(captureIntent, CAMERA_CAPTURE_REQUEST_CODE)
    }

    override fun startFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ) {
        // Without a camera, the error carries the feature name rather than a permission, and the
        // callback passed in is cancelled directly because it has not been stored yet.
        if (!hasCamera()) {
            Logger.d(TAG, "CAMERA not exist")
            getPermissionErrorListener().onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            cancelUpload(filePathCallback)
            return
        }

        // Stored before branching, so that launchCamera and the permission result can cancel this
        // same request.
        this.filePathCallback = filePathCallback

        when {
            needsCameraPermission(activity) -> {
                pendingUri = createImageUri(activity)
                launchCamera(activity, pendingUri)
            }
            // Runtime permissions exist only from API 23; once the user answers, the camera is
            // launched from onRequestPermissionsResult.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                launchPermissionActivity(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_CAPTURE_PERMISSION_REQUEST_CODE
                )
            }
            else -> {
                getPermissionErrorListener().onPermissionError(Manifest.permission.CAMERA)
                cancelUpload(filePathCallback)
            }
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes, such as MediaUploader's, are ignored.
        if (requestCode != CAMERA_CAPTURE_PERMISSION_REQUEST_CODE) {
            return
        }
        if (isPermissionGranted(grantResults)) {
            Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")

            pendingUri = createImageUri(activity)
            launchCamera(activity, pendingUri)
        } else {
            getPermissionErrorListener().onPermissionError(Manifest.permission.CAMERA)
            cancelUpload(filePathCallback)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // A non-OK result, such as the user backing out of the camera, cancels the request and
        // deletes the capture file.
        if (requestCode != CAMERA_CAPTURE_REQUEST_CODE) {
            return
        } else if (resultCode != Activity.RESULT_OK) {
            cancelUpload(filePathCallback)
            Logger.d(TAG, "Upload cancel. remove temp file $pendingUri")
            tempFile?.delete()
            tempFile = null
            return
        }

        // On success the temporary file is kept and the URI goes to WebView as a one-element
        // array; onDismiss later copies or removes the file. The callback used here is the
        // parameter, not the stored field.
        if (pendingUri == null) {
            filePathCallback?.onReceiveValue(null)
        } else {
            filePathCallback?.onReceiveValue(arrayOf(pendingUri!!))
        }
        getUploadListener().onUploadComplete()
    }
}
