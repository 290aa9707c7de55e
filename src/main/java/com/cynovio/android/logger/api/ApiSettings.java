package com.cynovio.android.logger.api;

/**
 * Switches of the logging API layer. In debug mode every request and answer is written to the
 * internal log.
 */
public final class ApiSettings {
    private static volatile boolean debugMode;

    private ApiSettings() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    static boolean isDebugMode() {
        return debugMode;
    }
}
