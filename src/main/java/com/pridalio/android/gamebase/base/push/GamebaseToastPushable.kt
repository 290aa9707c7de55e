/*
 * Declares what the core asks of the push adapter: setup, the notification channel and options,
 * reading the token and the agreement, and registering or unregistering the token. The queries and
 * the registration report through callbacks.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

/**
 * The push adapter the core loads by its class name: token registration and the notification side.
 */
interface GamebaseToastPushable {
    fun createNotificationChannel(context: Context)

    fun getNotificationOptions(context: Context): GamebaseNotificationOptions

    /**
     * Returns the setup error directly, null on success.
     */
    fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings): GamebaseException?

    fun queryTokenInfo(activity: Activity, callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit)

    /**
     * The callback gets the user's push agreement as a PushConfiguration, or the error.
     */
    fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)

    /**
     * Sends the agreement together with the display options; options may be null.
     */
    fun registerToken(
        activity: Activity, pushConfiguration: PushConfiguration, options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    )

    fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit)
}
