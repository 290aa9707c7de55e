package com.cynovio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The libraries' SDK core: holds the application context that the logger and the IAP client use, and
 * the debug mode taken from the app's debuggable flag, and the logged-in user's id that the IAP service
 * needs.
 */
public final class CynoVioSdk {
    private static Context applicationContext;
    private static boolean debugMode;
    private static String userId;

    private CynoVioSdk() {
    }

    public static synchronized void initialize(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
        debugMode = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized @NonNull Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("You must initialize the SDK by calling CynoVioSdk.initialize(Context).");
        }
        return applicationContext;
    }

    /**
     * Set by the platform's login, cleared (null) by its logout.
     */
    public static synchronized void setUserId(@Nullable String id) {
        userId = id;
    }

    public static synchronized @Nullable String getUserId() {
        return userId;
    }
}
