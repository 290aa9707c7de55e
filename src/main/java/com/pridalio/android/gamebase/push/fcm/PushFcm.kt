/*
 * Declares the FCM push module that PushAdapter.initialize loads by reflection. The module reports
 * its adapter version and checks that the app defines the string resources named by a meta-data
 * value. PushAdapter compares adapterVersion with Gamebase.getSDKVersion() ignoring case, and only
 * reports a validate failure without acting on it.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.ResourceUtils
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.util.MetaDataUtil

@Keep
object PushFcm : Pushable {
    override val adapterVersion = "2.58.0"

    /**
     * Returns null when the meta-data is absent or every named resource resolves. The first name
     * that does not resolve stops the loop with error 5999.
     */
    override fun validate(context: Context): GamebaseException? {
        try {
            // A comma-separated list of string resource names; each one must exist. Parts are
            // trimmed, so "a, b" looks up "b".
            val resourceKeyList: String? = MetaDataUtil.getMetaData(
                context, "com.gamebase.sdk.push.firebase.resources_validate", null
            ).value as String?
            if (resourceKeyList != null) {
                for (resourceKey in resourceKeyList.split(",").map { it.trim() }) {
                    val resourceId = ResourceUtils.getIdentifier(context, resourceKey, "string")
                    if (!ResourceUtils.isValidResourceId(resourceId)) {
                        return GamebaseError.newErrorWithAppendMessage(
                            PushFcm::class.java.name, 5999,
                            "While using the Push-FCM module, the '$resourceKey' value is not defined."
                        )
                    }
                }
            }
        } catch (tr: Exception) {
            // Any exception also becomes code 5999, with the exception as its cause; one example
            // is a meta-data value that is not a String and so fails the cast.
            return GamebaseException(PushFcm::class.java.name, 5999, tr)
        }
        return null
    }

}
