package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object PermissionChecker {
    /** Whether the permission is granted at run time; always below API 23. */
    fun hasPermission(context: Context, permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Whether the app's manifest grants it the permission to ask for (a uses-permission entry). */
    fun isGranted(context: Context, permission: String): Boolean =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(permission) == true
}
