package com.pridalio.android.gamebase.base

/**
 * The service zone names ("alpha", "beta", "real"), in any case.
 */
object ZoneHelper {
    @JvmStatic
    fun isAlphaZone(zoneType: String?): Boolean = "alpha".equals(zoneType, ignoreCase = true)

    @JvmStatic
    fun isBetaZone(zoneType: String?): Boolean = "beta".equals(zoneType, ignoreCase = true)
}
