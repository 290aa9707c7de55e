package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app manifest's meta-data.
 */
object MetaDataUtil {
    class MetaData(val value: Any?)

    /** The value of that name, or the default when the manifest has none. */
    @JvmStatic
    fun getMetaData(context: Context, key: String, defaultValue: Any?): MetaData {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        @Suppress("DEPRECATION")
        return MetaData(if (metaData != null && metaData.containsKey(key)) metaData.get(key) else defaultValue)
    }
}
