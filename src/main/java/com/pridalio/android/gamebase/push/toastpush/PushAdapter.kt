/*
 * Implements the Gamebase push operations on top of the CynoVioPush library. initialize must run
 * first: it stores a configuration builder holding the app key and service zone, loads the push
 * module named by the push type through reflection, and checks that versions agree. Each later
 * operation builds a configuration from that builder, calls CynoVioPush.initialize with the
 * constructor's push type, then calls the library and passes the result to the caller's callback.
 * registerToken also writes the language code into the shared builder and saves notification
 * options for GamebasePushInitProvider. Library failures are turned into code 5101 errors by
 * toGamebaseException.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context
import android.os.Build

import androidx.annotation.Keep

import com.cynovio.android.ServiceZone
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.CynoVioPushConfiguration
import com.cynovio.android.push.PushAgreement
import com.cynovio.android.push.PushResult
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.notification.CynoVioNotification
import com.cynovio.android.push.notification.NotificationOptions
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
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {
    /**
     * Shared between calls. It is null until initialize runs, replaced by each initialize, and
     * given a language code by registerToken, which later builds then carry. While it is null,
     * every operation fails through initializeToastPush.
     */
    private var toastConfigBuilder: CynoVioPushConfiguration.Builder? = null

    override fun createNotificationChannel(context: Context) {
        // Only on API 33 (TIRAMISU) and above, and only when CynoVioNotification.getNotificationChannel returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            CynoVioNotification.getNotificationChannel(context) == null
        ) {
            CynoVioNotification.createNotificationChannel(context)
        }
    }

    /**
     * Reads the options the library holds, falling back to NotificationOptions.defaultOptions()
     * when the library returns null. The options then pass through buildUpon().build() and are
     * mapped to the Gamebase type with ToastPushMapper.
     */
    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        val toastPushOptions = CynoVioNotification.getNotificationOptions(context) ?: NotificationOptions.defaultOptions()
        val optionsData = toastPushOptions.buildUpon()
        val options = optionsData.build()
        return ToastPushMapper.toGamebaseNotificationOptions(options, context)
    }

    /**
     * Returns null on success and an error with code 1 when versions disagree. A failed module
     * validate is only reported through purchaseStabilityCodeFuncWithException and does not stop
     * initialization.
     */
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

        // Replaces any builder from an earlier initialize. The language code is added later by
        // registerToken, so a repeat initialize drops it until the next registration.
        toastConfigBuilder = CynoVioPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey).apply {
            setServiceZone(serviceZone)
        }

        val sdkVersion = Gamebase.getSDKVersion()
        try {
            // Locale.ROOT keeps the class name independent of the device locale (the Turkish
            // dotless i). Example: pushType "FCM" gives module "fcm" and class
            // com.pridalio.android.gamebase.push.fcm.PushFcm.
            val pushModule = gamebasePushInitSettings.pushType.lowercase(Locale.ROOT)
            val gamebasePushClassName = "Push" + StringUtils.capitalize(pushModule)

            // Kotlin object declarations expose their singleton as the static INSTANCE field, so
            // get(null) reads it without a receiver. PushFcm is such an object implementing
            // Pushable.
            val clazz = Class.forName("com.pridalio.android.gamebase.push.$pushModule.$gamebasePushClassName")
            val pushable = clazz.getDeclaredField("INSTANCE").apply {
                isAccessible = true
            }.get(null) as Pushable

            val exception = pushable.validate(activity.applicationContext)
            if (exception != null) {
                purchaseStabilityCodeFuncWithException(
                    "Check Push Adapter Validate", exception.message, exception
                )
            }

            val adapterVersion = pushable.adapterVersion
            // Example: SDK 2.58.0 against module 2.58.0 passes. SDK 2.57.0 against 2.58.0 logs a
            // warning, reports the mismatch and returns error code 1 naming the module class.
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

        // This check runs whether or not the module lookup above threw, because that try catches
        // every exception. It compares the SDK version with this adapter's own fixed 2.58.0.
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

    /**
     * Calls CynoVioPush.initialize on every query, then asks the library for the token. Success
     * with a token maps it to GamebasePushTokenInfo. Success without one gives error 5101, and a
     * failure result goes through toGamebaseException.
     */
    override fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")

        // Without an earlier initialize the builder is null, so the configuration is null. The
        // callback then gets error 5999 and the library is never called.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryTokenInfo failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        CynoVioPush.queryTokenInfo(activity) { pushResult: PushResult, tokenInfo: TokenInfo? ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                val resultTokenInfo = ToastPushMapper.toGamebasePushTokenInfo(tokenInfo)
                callback(resultTokenInfo, null)
            } else if (pushResult.isSuccess) {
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

    /**
     * Follows the same flow as queryTokenInfo. On success it returns the agreement flags and
     * language code from the token info as a PushConfiguration instead of the token itself.
     */
    override fun queryPush(
        activity: Activity,
        callback: (PushConfiguration?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryPush()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryPush failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        CynoVioPush.queryTokenInfo(activity) { pushResult: PushResult, tokenInfo: TokenInfo? ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                val configuration = PushConfiguration(
                    tokenInfo.agreement.isPushEnabled, tokenInfo.agreement.isAdAgreement, tokenInfo.agreement.isAdAgreementNight,
                    tokenInfo.languageCode
                )
                callback(configuration, null)
            } else if (pushResult.isSuccess) {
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

    /**
     * Order matters. The language code goes into the builder before initializeToastPush builds the
     * configuration, so the library is initialized with it. Options are saved and applied before
     * registration, and on success the callback gets null.
     */
    override fun registerToken(
        activity: Activity,
        pushConfiguration: PushConfiguration, options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        val displayLanguageCode: String? = pushConfiguration.displayLanguageCode
        // Example: a displayLanguageCode of null or "" uses Gamebase.getDisplayLanguageCode(),
        // while "ko" is kept as given.
        val languageCode = if (displayLanguageCode.isNullOrEmpty()) {
            Gamebase.getDisplayLanguageCode()
        } else {
            displayLanguageCode
        }
        // With no builder this step is skipped, and the initialize step below then reports error
        // 5999.
        toastConfigBuilder?.setLanguageCode(languageCode)

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "registerToken failed : $exception")
            callback(exception)
            return
        }

        if (options != null) {
            // GamebasePushInitProvider reads this key at the next process start and parses it with
            // GamebaseNotificationOptions.from. The toString form written here is therefore what
            // must parse there.
            PreferencesUtil.putEncryptedString(
                "gamebase.push.notification.options", options.toString()
            )

            val toastPushOptions = ToastPushMapper.toToastNotificationOptions(options, activity.applicationContext)
            CynoVioNotification.setNotificationOptions(activity.applicationContext, toastPushOptions)
        }

        val pushEnabled = pushConfiguration.pushEnabled
        val adAgreement = pushConfiguration.adAgreement
        val adAgreementNight = pushConfiguration.adAgreementNight
        Logger.v(
            TAG,
            "CynoVioPush.registerToken($pushEnabled, $adAgreement, $adAgreementNight)"
        )
        // The three consent flags from the configuration become the library's PushAgreement.
        // newBuilder takes pushEnabled, and the two ad flags are set afterwards.
        val setting = PushAgreement.newBuilder(pushEnabled).apply {
            setAdAgreement(adAgreement)
            setAdAgreementNight(adAgreementNight)
        }.build()

        // Only exceptions thrown while CynoVioPush.registerToken runs are caught here; they become error 5101
        // "Unexpected Exception".
        try {
            // The token info is only logged. Success is signalled by a null error.
            CynoVioPush.registerToken(activity, setting) { pushResult: PushResult, tokenInfo: TokenInfo? ->
                if (pushResult.isSuccess) {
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

    /**
     * Also initializes the library first. On success the callback receives the library's message
     * string, and on failure a converted error.
     */
    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "unregisterToken failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        CynoVioPush.unregisterToken(activity) { pushResult: PushResult, message: String? ->
            if (pushResult.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $message")
                callback(message, null)
            } else {
                val error: GamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $error")
                callback(null, error)
            }
        }
    }

    /**
     * Runs before each library operation rather than once, each time with a freshly built
     * configuration, so the language code set by registerToken reaches the library. Returns error
     * 5999 for a null push type or configuration, otherwise null.
     */
    private fun initializeToastPush(
        pushType: String?, configuration: CynoVioPushConfiguration?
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

        CynoVioPush.initialize(pushType, configuration)
        return null
    }

    /**
     * Builds the text from a name for known library codes, followed by the code and the library
     * message. Example: code 104 with message "timeout" gives "API_SERVER_ERROR(104) : timeout",
     * and unknown code 7 gives "(7) : timeout". The result is a 5101 Gamebase error wrapping a
     * "TOAST Push SDK" exception that keeps the library code.
     */
    private fun toGamebaseException(pushResult: PushResult): GamebaseException {
        var message = when (pushResult.code) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }
        message += "(${pushResult.code}) : ${pushResult.message}"
        val exception = pushResult.cause
        // The library cause is attached to the inner exception only when present. Otherwise the
        // same error is built below without it.
        val error: GamebaseException? = if (exception != null) {
            GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
                GamebaseException("TOAST Push SDK", pushResult.code, message, exception)
            )
        } else null

        return error ?: GamebaseError.newError(
            "com.pridalio.android.gamebase.toastpush.PushAdapter", 5101,
            GamebaseException("TOAST Push SDK", pushResult.code, message)
        )
    }

    companion object {
        private const val TAG = "PushAdapter"
    }
}
