package com.cynovio.android;

import androidx.annotation.Nullable;

/**
 * The libraries' SDK core as the game platform's code reads it: c() is the logged-in user's id.
 */
public final class c_2 {
    private c_2() {
    }

    @Nullable
    public static String c() {
        return CynoVioSdk.getUserId();
    }
}
