package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.json.JSONObject

/**
 * The game's entry to the SDK.
 */
object Gamebase {
    /** The SDK's version; every adapter must carry the same. */
    @JvmStatic
    fun getSDKVersion(): String = "2.58.0"

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseExceptionUtils.ExceptionStatus.isSuccess(exception)

    /** The language of the SDK's texts: the device's, or the one launching data or the game picked. */
    @JvmStatic
    fun getDisplayLanguageCode(): String = GamebaseSystemInfo.getInstance().displayLanguageCode

    @JvmStatic
    fun getUserID(): String? = GamebaseCore.getInstance().authToken?.userId

    @JvmStatic
    fun getAccessToken(): String? = GamebaseCore.getInstance().authToken?.accessToken

    object Launching {
        /** The launching data of the last initialize; empty before it. */
        @JvmStatic
        fun getLaunchingInformations(): LaunchingInfo = GamebaseCore.getInstance().launchingInfo ?: LaunchingInfo(JSONObject())
    }

    /** The IdP of the last login; set by login. */
    @JvmStatic
    fun getLastLoggedInProvider(): String? = null
}
