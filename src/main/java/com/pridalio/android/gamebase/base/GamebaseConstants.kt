package com.pridalio.android.gamebase.base

object GamebaseConstants {
    /** The service zones ("alpha", "beta", "real"). */
    object ZoneType {
        const val ALPHA = "alpha"
        const val BETA = "beta"
        const val REAL = "real"

        /** The store's sandbox serves the real zone only; the test zones have their own servers. */
        @JvmStatic
        fun isSandboxAvailable(zoneType: String?): Boolean = REAL.equals(zoneType, ignoreCase = true)
    }
}
