package com.cynovio.android.util;

import androidx.annotation.NonNull;

/**
 * Thread checks: checkMainThread(message) throws IllegalStateException with the message off the main (UI) thread.
 */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void checkMainThread(@NonNull String message) {
        if (!MainThreadUtils.isMainThread()) {
            throw new IllegalStateException(message);
        }
    }
}
