package com.cynovio.android.iap;

import com.cynovio.android.logger.InternalLog;

/**
 * The IAP library's debug lines, through the libraries' internal log.
 */
public final class IapLogger {
    private IapLogger() {
    }

    public static void debug(String tag, String message) {
        InternalLog.log(tag, message);
    }

    public static void info(String tag, String message) {
        InternalLog.log(tag, message);
    }

    public static void error(String tag, String message) {
        InternalLog.log(tag, "[ERROR] " + message);
    }
}
