package com.pridalio.android.gamebase.push.toastpush.mapper

import android.content.Context
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.m_2
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.u.b_2
import com.pridalio.android.gamebase.base.common.ResourceUtils
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAction
import com.pridalio.android.gamebase.base.push.data.GamebasePushMessage
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

/**
 * Between the push SDK's types and the SDK's own.
 */
object ToastPushMapper {
    @JvmStatic
    fun toReceivedMessageObject(message: CynoVioPushMessage, param: Map<String, Any>): GamebasePushMessage =
        GamebasePushMessage(message.id, message.title, message.body, message.extras + param)

    @JvmStatic
    fun toClickedMessageObject(message: CynoVioPushMessage): GamebasePushMessage =
        GamebasePushMessage(message.id, message.title, message.body, message.extras)

    @JvmStatic
    fun toPushActionObject(pushAction: PushAction): GamebasePushAction =
        GamebasePushAction(pushAction.actionType, pushAction.actionId, toClickedMessageObject(pushAction.message), pushAction.userText)

    /** The small icon is looked up among the app's drawables; an unknown name gives the app's icon. */
    @JvmStatic
    fun toToastNotificationOptions(options: GamebaseNotificationOptions, context: Context): b_2 =
        b_2.l().a()
            .b(options.foregroundEnabled)
            .c(options.badgeEnabled)
            .d(options.soundEnabled)
            .e(options.priority)
            .f(options.smallIconName?.let { ResourceUtils.getIdentifier(context, it, "drawable") } ?: 0)
            .a()

    @JvmStatic
    fun toGamebaseNotificationOptions(options: b_2, context: Context): GamebaseNotificationOptions =
        GamebaseNotificationOptions(
            options.b(), options.c(), options.d(), options.e(),
            if (ResourceUtils.isValidResourceId(options.f())) context.resources.getResourceEntryName(options.f()) else null
        )

    @JvmStatic
    fun toGamebasePushTokenInfo(tokenInfo: m_2): GamebasePushTokenInfo =
        GamebasePushTokenInfo(tokenInfo.c(), tokenInfo.a(), tokenInfo.b().c(), tokenInfo.b().a(), tokenInfo.b().b(), tokenInfo.d())
}
