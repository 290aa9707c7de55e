/*
 * Helpers that work out which Android 13 media read permissions an upload needs and start a
 * request for them. buildMediaPermissionMap maps each media kind the accept types mention to its
 * READ_MEDIA permission and whether that permission is granted. missingPermissions reduces the map
 * to the names not yet granted, and launchPermissionActivity sends those names with a request code
 * to SimplePermissionsActivity.
 */
package com.pridalio.android.gamebase.upload

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity
import com.pridalio.android.gamebase.base.util.PermissionChecker
import com.pridalio.android.gamebase.webview.uploader.MediaType

const val REQUEST_CODE_MEDIA_PERMISSIONS = 10
const val REQUEST_CODE_CAMERA_PERMISSION = 20
const val REQUEST_CODE_STORAGE_PERMISSION = 30

/**
 * 미디어 권한 맵에서 아직 부여되지 않은 권한 목록을 반환한다.
 */
fun missingPermissions(mediaPermissionMap: Map<String, Boolean>): List<String> {
    // Example: {READ_MEDIA_IMAGES=true, READ_MEDIA_VIDEO=false} gives [READ_MEDIA_VIDEO], and an
    // empty map gives an empty list.
    return mediaPermissionMap.filter { !it.value }.keys.toList()
}

/**
 * accept 타입에 해당하는 Android 13(API 33) 미디어 권한과 그 부여 여부를 반환한다.
 * accept 타입이 없으면 미디어 권한을 요구하지 않는다.
 *
 * @return 권한 이름과 부여 여부의 맵
 */
@TargetApi(Build.VERSION_CODES.TIRAMISU)
fun buildMediaPermissionMap(context: Context, acceptTypes: Array<String>): Map<String, Boolean> {
    // Only kinds matched by the accept types get an entry. [".pdf"] leaves the map empty, while
    // [".mpeg"] adds both video and audio because that extension is in both sets.
    val mediaPermissionMap = hashMapOf<String, Boolean>()

    if (AcceptTypeMatcher.acceptsMediaType(acceptTypes, MediaType.IMAGE)) {
        mediaPermissionMap[Manifest.permission.READ_MEDIA_IMAGES] =
            PermissionChecker.hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
    }
    if (AcceptTypeMatcher.acceptsMediaType(acceptTypes, MediaType.VIDEO)) {
        mediaPermissionMap[Manifest.permission.READ_MEDIA_VIDEO] =
            PermissionChecker.hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
    }
    if (AcceptTypeMatcher.acceptsMediaType(acceptTypes, MediaType.AUDIO)) {
        mediaPermissionMap[Manifest.permission.READ_MEDIA_AUDIO] =
            PermissionChecker.hasPermission(context, Manifest.permission.READ_MEDIA_AUDIO)
    }

    return mediaPermissionMap
}

/**
 * 권한 요청을 위한 SimplePermissionsActivity를 실행한다.
 */
fun launchPermissionActivity(activity: Activity, permissions: Array<String>, requestCode: Int) {
    val intent = Intent(activity, SimplePermissionsActivity::class.java)
    intent.putExtra("permissions", permissions)
    intent.putExtra("requestCode", requestCode)
    // The request code goes both into the extras and into the launch, so the returning result can
    // be matched to this request.
    activity.startActivityForResult(intent, requestCode)
}
