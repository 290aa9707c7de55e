package com.pridalio.android.gamebase.base.common

import android.content.Context

/**
 * The app's resources by name.
 */
object ResourceUtils {
    /** The id of the app's resource of that name and type, 0 when there is none. */
    @JvmStatic
    fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    @JvmStatic
    fun isValidResourceId(resourceId: Int): Boolean = resourceId != 0
}
