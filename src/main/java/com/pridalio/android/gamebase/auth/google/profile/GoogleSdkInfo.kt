/*
 * Holds one compile-time constant version string in a singleton object.
 */
package com.pridalio.android.gamebase.auth.google.profile

internal object GoogleSdkInfo {
    const val VERSION = "2.58.0"
}
