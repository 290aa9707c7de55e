package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtils

/**
 * The game's entry to the SDK.
 */
object Gamebase {
    /** The SDK's version; every adapter must carry the same. */
    @JvmStatic
    fun getSDKVersion(): String = "2.58.0"

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseExceptionUtils.ExceptionStatus.isSuccess(exception)

    /** The IdP of the last login; set by login. */
    @JvmStatic
    fun getLastLoggedInProvider(): String? = null
}
