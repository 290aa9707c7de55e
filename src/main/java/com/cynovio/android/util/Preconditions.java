/*
 * Argument checks that return the value when it passes, so a call can check and assign in one
 * expression. A failed check throws with the caller's message.
 */
package com.cynovio.android.util;

/**
 * Argument checks that throw with the caller's message.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static String checkNotNullOrEmpty(String value, String message) {
        // Uses the same rule as checkNotEmpty: null and empty both fail.
        return checkNotEmpty(value, message);
    }
}
