/*
 * Lets a WebView file chooser pick files through the system document picker, asking for media read
 * permissions first when needed. startFileChooser stores the callback and the chooser intent built
 * from the WebView parameters, then either opens the picker or calls requestMediaPermissions,
 * which chooses a permission set by API level. onRequestPermissionsResult then opens the picker,
 * with either the original intent or one rebuilt by createDocumentIntent, or it cancels.
 * onActivityResult turns the picker result into URIs for the callback it is given. On API 33 and
 * above, mediaPermissionMap carries the grant state of each permission between these calls.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionChecker
import com.pridalio.android.gamebase.media.parseResultUris
import com.pridalio.android.gamebase.upload.buildMediaPermissionMap
import com.pridalio.android.gamebase.upload.launchPermissionActivity
import com.pridalio.android.gamebase.upload.missingPermissions
import com.pridalio.android.gamebase.webview.WebViewActivity.PermissionErrorListener
import com.pridalio.android.gamebase.webview.WebViewActivity.UploadListener

internal class MediaUploader(
    context: Context,
    uploadListener: UploadListener,
    permissionErrorListener: PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    
    /**
     * Stored so the permission result, which arrives later, can cancel the same request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Maps each permission name to a granted flag and is assigned only by hasMediaPermissions on
     * API 33 and above. requestMediaPermissions and the MULTIPLE_UPLOAD branch read it, so reading
     * it before hasMediaPermissions has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaPermissionMap: MutableMap<String, Boolean>
    /**
     * Intent from FileChooserParams.createIntent, or null when no params were given. It is
     * launched as is when every permission is granted, and createDocumentIntent reuses its MIME
     * types.
     */
    private var documentIntent: Intent? = null

    companion object {
        const val TAG: String = "MediaUploader"
    }

    /**
     * On API 33 and above, the map is rebuilt on every call and copied into a HashMap so
     * permission results can update it; the check passes when missingPermissions finds nothing.
     * Older versions check READ_EXTERNAL_STORAGE alone.
     */
    private fun hasMediaPermissions(context: Context, mediaPermissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mediaPermissionMap = HashMap(buildMediaPermissionMap(context, mediaPermissions))
            return missingPermissions(mediaPermissionMap).isEmpty()
        }
        return PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Reads only the first result, matching the single READ_EXTERNAL_STORAGE request; an empty
     * array counts as denied.
     */
    private fun isGranted(grantResults: IntArray): Boolean {
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    /**
     * An empty map has no false value, so it counts as all granted. With {A: true, B: false},
     * neither this nor isAllDenied holds.
     */
    private fun isAllGranted(permissionMap: Map<String, Boolean>): Boolean {
        return !permissionMap.containsValue(false)
    }

    /**
     * An empty map also counts as all denied, but onRequestPermissionsResult tests isAllGranted
     * first, so an empty map never gets here.
     */
    private fun isAllDenied(permissionMap: Map<String, Boolean>): Boolean {
        return !permissionMap.containsValue(true)
    }

    private fun cancelUpload(callback: ValueCallback<Array<Uri>>?) {
        callback?.onReceiveValue(null)
        getUploadListener().onUploadComplete()
    }

    /**
     * Create an opener using the [Intent.ACTION_OPEN_DOCUMENT] API.
     */
    private fun createDocumentIntent(): Intent {
        // Null when documentIntent is null or carries no MIME types; in that case the picker
        // offers any type.
        val acceptTypes = documentIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)

        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"

            if (!acceptTypes.isNullOrEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
            }
        }
    }

    private fun requestMediaPermissions(activity: Activity, mediaPermissions: Array<String>) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                // Only permissions still false in the map are requested, so a permission already
                // granted is not asked for again.
                val permissionsToRequest = missingPermissions(mediaPermissionMap)
                Logger.d(TAG, "requestPermissions: $permissionsToRequest")

                launchPermissionActivity(
                    activity,
                    permissionsToRequest.toTypedArray(),
                    MULTIPLE_UPLOAD_PERMISSION_REQUEST_CODE
                )
                // The document picker is opened from onRequestPermissionsResult once the result arrives.
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                launchPermissionActivity(
                    activity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    MEDIA_PERMISSION_REQUEST_CODE
                )
            }
            else -> {
                // Below API 23 there are no runtime permissions to ask for, so the picker opens
                // directly with a rebuilt document intent.
                activity.startActivityForResult(createDocumentIntent(), DOCUMENT_REQUEST_CODE)
            }
        }
    }

    override fun startFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ) {
        this.filePathCallback = filePathCallback

        documentIntent = params?.createIntent()
        // MIME types come from the built intent first, then from params.acceptTypes, and fall back
        // to an empty array when both are missing.
        val contentTypes = documentIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES) ?: params?.acceptTypes ?: arrayOf()

        if (hasMediaPermissions(activity, contentTypes)) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(documentIntent, DOCUMENT_REQUEST_CODE)
        } else {
            requestMediaPermissions(activity, contentTypes)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(TAG, "onRequestPermissionResult: $requestCode")
        when (requestCode) {
            MULTIPLE_UPLOAD_PERMISSION_REQUEST_CODE -> {
                // Each result is merged into the map by index, so permissions granted earlier keep
                // their true value. For example, with A and B both missing, granting A and denying
                // B leaves {A: true, B: false}, which takes the partial branch.
                for (index in permissions.indices) {
                    val permission = permissions[index]
                    val permissionResult = grantResults[index] == PackageManager.PERMISSION_GRANTED
                    mediaPermissionMap[permission] = permissionResult
                }

                when {
                    isAllGranted(mediaPermissionMap) -> {
                        Logger.d(TAG, "isAllPermissionGranted: $mediaPermissionMap")
                        @Suppress("DEPRECATION")
                        activity.startActivityForResult(documentIntent, DOCUMENT_REQUEST_CODE)
                    }
                    isAllDenied(mediaPermissionMap) -> {
                        Logger.d(TAG, "isAllPermissionDenied:$mediaPermissionMap")
                        // The error always names READ_EXTERNAL_STORAGE, whichever media
                        // permissions were denied.
                        getPermissionErrorListener().onPermissionError(Manifest.permission.READ_EXTERNAL_STORAGE)
                        cancelUpload(filePathCallback)
                    }
                    else -> {
                        // Only part of the media permissions was granted
                        Logger.d(TAG, "createDocumentIntent:$mediaPermissionMap")
                        // With partial access, the picker intent is rebuilt by
                        // createDocumentIntent instead of reusing documentIntent, keeping only the
                        // accepted MIME types.
                        @Suppress("DEPRECATION")
                        activity.startActivityForResult(createDocumentIntent(), DOCUMENT_REQUEST_CODE)
                    }
                }
            }

            // Path for API 23 to 32: a single READ_EXTERNAL_STORAGE request, judged by its first
            // result.
            MEDIA_PERMISSION_REQUEST_CODE -> {
                if (isGranted(grantResults)) {
                    @Suppress("DEPRECATION")
                    activity.startActivityForResult(documentIntent, DOCUMENT_REQUEST_CODE)
                } else {
                    getPermissionErrorListener().onPermissionError(Manifest.permission.READ_EXTERNAL_STORAGE)
                    cancelUpload(filePathCallback)
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        if (requestCode != DOCUMENT_REQUEST_CODE) {
            return
        } else if (resultCode != Activity.RESULT_OK || null == intent) {
            cancelUpload(filePathCallback)
            return
        }

        // parseResultUris builds the URI array from clipData, which holds multiple selections, and
        // from the intent. Whatever it returns, null included, goes to WebView unchanged.
        val results: Array<Uri>? = parseResultUris(intent.clipData, resultCode, intent)
        filePathCallback?.onReceiveValue(results)
        getUploadListener().onUploadComplete()
    }
}
