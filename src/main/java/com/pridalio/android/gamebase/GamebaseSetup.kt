package com.pridalio.android.gamebase

/**
 * Process-wide defaults taken before the SDK starts. The host needs none beyond the platform's, so
 * there is nothing to set; it may be called more than once.
 */
object GamebaseSetup {
    @JvmStatic
    fun prepare() {
    }
}
