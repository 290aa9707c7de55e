package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * The main thread: isMainThread() tells whether the caller runs on it, post(runnable) posts to it.
 */
public final class MainThreadUtils {
    private MainThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
