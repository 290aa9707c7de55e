/*
 * Passes internal SDK messages to AndroidLogger with tag and text unchanged.
 */
package com.cynovio.android.logger;

import com.cynovio.android.AndroidLogger;

public final class InternalLog {
    public static void log(String tag, String message) {
        AndroidLogger.log(tag, message);
    }
}
