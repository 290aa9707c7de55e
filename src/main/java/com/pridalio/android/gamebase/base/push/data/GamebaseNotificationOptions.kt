package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject

/**
 * How push notifications are shown: in the foreground too, with a badge, with sound, their priority
 * and the name of the small icon's drawable (null for the app's icon).
 */
class GamebaseNotificationOptions @JvmOverloads constructor(
    val foregroundEnabled: Boolean = true,
    val badgeEnabled: Boolean = true,
    val soundEnabled: Boolean = true,
    val priority: Int = 0,
    val smallIconName: String? = null
) : ValueObject() {
    companion object {
        /** Reads back what toString wrote. */
        @JvmStatic
        fun from(json: String): GamebaseNotificationOptions = JsonUtil.fromJson(json, GamebaseNotificationOptions::class.java)
    }
}
