package com.cynovio.android;

import android.util.Log;

/**
 * The libraries' internal debug lines, written to logcat while the SDK is in debug mode.
 */
public final class AndroidLogger {
    private AndroidLogger() {
    }

    public static void log(String tag, String message) {
        if (CynoVioSdk.isDebugMode()) {
            Log.d(tag, message);
        }
    }
}
