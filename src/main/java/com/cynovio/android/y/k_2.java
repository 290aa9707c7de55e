package com.cynovio.android.y;

import androidx.annotation.NonNull;

/**
 * Thread checks: f(message) throws IllegalStateException with the message off the main (UI) thread.
 */
public final class k_2 {
    private k_2() {
    }

    public static void f(@NonNull String message) {
        if (!j_2.a()) {
            throw new IllegalStateException(message);
        }
    }
}
