/*
 * Converts push SDK messages, actions and token info into the SDK's own data, and converts
 * notification options in both directions. Each function is a stateless field-by-field copy. Only
 * the icon mapping needs a Context, which turns a drawable name into a resource id and an id back
 * into a name.
 */
package com.pridalio.android.gamebase.push.toastpush.mapper

import android.content.Context
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.NotificationOptions
import com.pridalio.android.gamebase.base.common.ResourceUtils
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAction
import com.pridalio.android.gamebase.base.push.data.GamebasePushMessage
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

/**
 * Between the push SDK's types and the SDK's own.
 */
object ToastPushMapper {
    /**
     * Map plus puts the param entries over the message's extras, so a key present in both keeps
     * the param value.
     */
    @JvmStatic
    fun toReceivedMessageObject(message: CynoVioPushMessage, param: Map<String, Any>): GamebasePushMessage =
        GamebasePushMessage(message.id, message.title, message.body, message.extras + param)

    /**
     * Unlike a received message, a clicked one carries only the message's own extras.
     */
    @JvmStatic
    fun toClickedMessageObject(message: CynoVioPushMessage): GamebasePushMessage =
        GamebasePushMessage(message.id, message.title, message.body, message.extras)

    /**
     * The action's message goes through the clicked mapping, so it gets no added parameters.
     */
    @JvmStatic
    fun toPushActionObject(pushAction: PushAction): GamebasePushAction =
        GamebasePushAction(pushAction.actionType, pushAction.actionId, toClickedMessageObject(pushAction.message), pushAction.userText)

    /** The small icon is looked up among the app's drawables; an unknown name gives the app's icon. */
    @JvmStatic
    fun toToastNotificationOptions(options: GamebaseNotificationOptions, context: Context): NotificationOptions =
        NotificationOptions.defaultOptions().buildUpon()
            .setForegroundEnabled(options.foregroundEnabled)
            .setBadgeEnabled(options.badgeEnabled)
            .setSoundEnabled(options.soundEnabled)
            .setPriority(options.priority)
            .setSmallIcon(options.smallIconName?.let { ResourceUtils.getIdentifier(context, it, "drawable") } ?: 0)
            .build()

    /**
     * This reverses toToastNotificationOptions: a small icon id that isValidResourceId rejects
     * gives a null name. Otherwise the result is the resource's entry name, the kind of name the
     * other direction looks up as a drawable.
     */
    @JvmStatic
    fun toGamebaseNotificationOptions(options: NotificationOptions, context: Context): GamebaseNotificationOptions =
        GamebaseNotificationOptions(
            options.isForegroundEnabled, options.isBadgeEnabled, options.isSoundEnabled, options.priority,
            if (ResourceUtils.isValidResourceId(options.smallIcon)) context.resources.getResourceEntryName(options.smallIcon) else null
        )

    /**
     * The agreement's three flags are flattened into the token info beside the push type, token
     * and language code.
     */
    @JvmStatic
    fun toGamebasePushTokenInfo(tokenInfo: TokenInfo): GamebasePushTokenInfo =
        GamebasePushTokenInfo(tokenInfo.pushType, tokenInfo.token, tokenInfo.agreement.isPushEnabled, tokenInfo.agreement.isAdAgreement, tokenInfo.agreement.isAdAgreementNight, tokenInfo.languageCode)
}
