/*
 * Stand-in for the maker's push SDK result (obfuscated name `h_2`): a code (0 ok), its text and
 * the cause, if any.
 */
package com.cynovio.android.push;

import androidx.annotation.Nullable;

public final class h_2 {
    private final int code;
    private final @Nullable String message;
    private final @Nullable Throwable cause;

    h_2(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public boolean e() {
        return code == 0;
    }

    public int b() {
        return code;
    }

    public @Nullable String c() {
        return message;
    }

    public @Nullable Throwable a() {
        return cause;
    }
}
