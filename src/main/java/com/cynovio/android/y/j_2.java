package com.cynovio.android.y;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * The main thread: a() tells whether the caller runs on it, b(runnable) posts to it.
 */
public final class j_2 {
    private j_2() {
    }

    public static boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void b(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
