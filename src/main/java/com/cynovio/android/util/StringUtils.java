/*
 * Null-tolerant string helpers: an emptiness test that counts null as empty, and a mapping of null
 * to the empty string.
 */
package com.cynovio.android.util;

import androidx.annotation.Nullable;

/**
 * String checks of the libraries.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }
}
