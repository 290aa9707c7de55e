package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import android.os.Build

import androidx.annotation.Keep

import com.cynovio.android.ServiceZone
import com.cynovio.android.push.a
import com.cynovio.android.push.c_2
import com.cynovio.android.push.h_2
import com.cynovio.android.push.m_2
import com.cynovio.android.push.u.b_2
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ZoneHelper
import com.pridalio.android.gamebase.base.util.StringUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.purchaseStabilityCodeFuncWithException
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.push.toastpush.mapper.ToastPushMapper

import java.util.Locale

@Keep
class PushAdapter(mPushType: String) : GamebaseToastPushable {

    private val mPushType: String = mPushType
    /**
     * Null until initialize runs; every later call then fails in initializeToastPush with
     * "configuration is null".
     */
    private var toastConfigBuilder: c_2.a? = null

    override fun createNotificationChannel(context: Context) {
        // Only on API 33 (TIRAMISU) and above, and only when u.a.c returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            com.cynovio.android.push.u.a.c(context) == null
        ) {
            com.cynovio.android.push.u.a.a(context)
        }
    }

    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        val toastPushOptions = com.cynovio.android.push.u.a.b(context) ?: b_2.l()
        val optionsData = toastPushOptions.a()
        val options = optionsData.a()
        return ToastPushMapper.toGamebaseNotificationOptions(options, context)
    }

    override fun initialize(
        activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings
    ): GamebaseException? {
        Logger.d(TAG, "initialize(" + gamebasePushInitSettings.appKey + ")")

        // Alpha and beta zones get their own values; any other zoneType, unknown ones included,
        // uses ServiceZone.REAL.
        val serviceZone = when {
            ZoneHelper.isAlphaZone(gamebasePushInitSettings.zoneType) -> ServiceZone.ALPHA
            ZoneHelper.isBetaZone(gamebasePushInitSettings.zoneType) -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }

        // Replaced on every initialize; registerToken later adds the language code before the
        // configuration is built.
        toastConfigBuilder = c_2.f(activity, gamebasePushInitSettings.appKey).apply {
            i(serviceZone)
        }

        val sdkVersion = Gamebase.getSDKVersion()
        try {
            // Locale.ROOT keeps the class name independent of the device locale (the Turkish
            // dotless i). Example: pushType "FCM" gives module "fcm" and class
            // com.pridalio.android.gamebase.push.fcm.PushFcm.
            val pushModule = gamebasePushInitSettings.pushType.lowercase(Locale.ROOT)
            val gamebasePushClassName = "Push" + StringUtils.capitalize(pushModule)

            val clazz = Class.forName("com.pridalio.android.gamebase.push.$pushModule.$gamebasePushClassName")
            // A Kotlin object keeps its singleton in a static INSTANCE field, hence get(null).
            val pushable = clazz.getDeclaredField("INSTANCE").apply {
                isAccessible = true
            }.get(null) as Pushable

            // A failed validation is only reported; initialization goes on.
            val exception = pushable.validate(activity.applicationContext)
            if (exception != null) {
                purchaseStabilityCodeFuncWithException(
                    "Check Push Adapter Validate", exception.message, exception
                )
            }

            val adapterVersion = pushable.adapterVersion
            // A mismatch returns here, so the adapter's own version check below is skipped.
            if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                val message =
                    "Gamebase.getSDKVersion($sdkVersion) != $gamebasePushClassName.getAdapterVersion($adapterVersion)"
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.PushAdapter", 1, message
                )
                Logger.w(TAG, message)
                reportVersionMismatched("Check Push Adapter Version($gamebasePushClassName)", message)
                return error
            }
        } catch (ignore: Exception) {
        }

        // This literal must match the SDK version and PushFcm.adapterVersion.
        if (!sdkVersion.equals("2.58.0", ignoreCase = true)) {
            val message =
                "Gamebase.getSDKVersion($sdkVersion) != PushAdapter(2.58.0)"
            val error = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 1, message
            )
            Logger.w(TAG, message)
            reportVersionMismatched("Check Push Adapter Version(PushAdapter)", message)
            return error
        }
        return null
    }

    override fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")

        // Every operation builds a fresh configuration and re-initializes the push SDK with it.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.a())
        if (exception != null) {
            Logger.w(TAG, "queryTokenInfo failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        // Three outcomes: success with a token, success without one (error 5101), or failure
        // mapped by toGamebaseException.
        a.f(activity) { pushResult: h_2, tokenInfo: m_2? ->
            if (pushResult.e() && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                val resultTokenInfo = ToastPushMapper.toGamebasePushTokenInfo(tokenInfo)
                callback(resultTokenInfo, null)
            } else if (pushResult.e()) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, error)
            } else {
                val error: GamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $error")
                callback(null, error)
            }
        }
    }

    override fun queryPush(
        activity: Activity,
        callback: (PushConfiguration?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryPush()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.a())
        if (exception != null) {
            Logger.w(TAG, "queryPush failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        a.f(activity) { pushResult: h_2, tokenInfo: m_2? ->
            if (pushResult.e() && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                val configuration = PushConfiguration(
                    tokenInfo.b().c(), tokenInfo.b().a(), tokenInfo.b().b(),
                    tokenInfo.d()
                )
                callback(configuration, null)
            } else if (pushResult.e()) {
                val error = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, error)
            } else {
                val error: GamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $error")
                callback(null, error)
            }
        }
    }

    override fun registerToken(
        activity: Activity,
        pushConfiguration: PushConfiguration, options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        val displayLanguageCode: String? = pushConfiguration.displayLanguageCode
        // A null or empty code falls back to the Gamebase display language.
        val languageCode = if (displayLanguageCode.isNullOrEmpty()) {
            Gamebase.getDisplayLanguageCode()
        } else {
            displayLanguageCode
        }
        // Must come before the build below so the configuration carries the language. With no
        // builder this is skipped and the build below fails.
        toastConfigBuilder?.h(languageCode)

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.a())
        if (exception != null) {
            Logger.w(TAG, "registerToken failed : $exception")
            callback(exception)
            return
        }

        // Null options leave the earlier saved value in place. New options are saved for
        // GamebasePushInitProvider to reapply at the next process start, and are also applied at
        // once.
        if (options != null) {
            PreferencesUtil.putEncryptedString(
                "gamebase.push.notification.options", options.toString()
            )

            val toastPushOptions = ToastPushMapper.toToastNotificationOptions(options, activity.applicationContext)
            com.cynovio.android.push.u.a.e(activity.applicationContext, toastPushOptions)
        }

        val pushEnabled = pushConfiguration.pushEnabled
        val adAgreement = pushConfiguration.adAgreement
        val adAgreementNight = pushConfiguration.adAgreementNight
        Logger.v(
            TAG,
            "CynoVioPush.registerToken($pushEnabled, $adAgreement, $adAgreementNight)"
        )
        val setting = com.cynovio.android.push.b_2.e(pushEnabled).apply {
            e(adAgreement)
            f(adAgreementNight)
        }.a()

        // Only exceptions thrown while a.g runs are caught here; they become error 5101
        // "Unexpected Exception".
        try {
            a.g(activity, setting) { pushResult: h_2, tokenInfo: m_2? ->
                if (pushResult.e()) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $tokenInfo")
                    callback(null)
                } else {
                    val error: GamebaseException = toGamebaseException(pushResult)
                    Logger.w(TAG, "registerToken.onRegister() is failed : $error")
                    callback(error)
                }
            }
        } catch (e: Exception) {
            val error = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101, "Unexpected Exception", e
            )
            Logger.w(TAG, "registerToken.onRegister() is failed : $error")
            callback(error)
        }
    }

    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.a())
        if (exception != null) {
            Logger.w(TAG, "unregisterToken failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        a.i(activity) { pushResult: h_2, message: String? ->
            if (pushResult.e()) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $message")
                callback(message, null)
            } else {
                val error: GamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $error")
                callback(null, error)
            }
        }
    }

    private fun initializeToastPush(
        pushType: String?, configuration: c_2?
    ): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")
        if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 5999,
                "pushType is null"
            )
        }

        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 5999,
                "configuration is null"
            )
        }

        a.a(pushType, configuration)
        return null
    }

    /**
     * Example: code 104 with text "x" gives "API_SERVER_ERROR(104) : x". An unknown code 7 gives
     * "(7) : x" because the name part is empty.
     */
    private fun toGamebaseException(pushResult: h_2): GamebaseException {
        var message: String
        message = when (pushResult.b()) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }
        message += "(${pushResult.b()}) : ${pushResult.c()}"
        val exception = pushResult.a()
        // The push SDK error, with the code and text built above, becomes the cause of a 5101
        // error. Its throwable is kept when there is one.
        val error: GamebaseException? = if (exception != null) {
            GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                GamebaseException("TOAST Push SDK", pushResult.b(), message, exception)
            )
        } else null

        // The error is null only when the result carries no throwable.
        return error ?: GamebaseError.newError(
            "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
            GamebaseException("TOAST Push SDK", pushResult.b(), message)
        )
    }

    companion object {
        private const val TAG = "PushAdapter"
    }
}
