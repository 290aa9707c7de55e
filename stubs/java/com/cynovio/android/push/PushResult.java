/*
 * Stand-in for the maker's push SDK result: a code (0 ok), its text and
 * the cause, if any.
 */
package com.cynovio.android.push;

import androidx.annotation.Nullable;

public final class PushResult {
    private final int code;
    private final @Nullable String message;
    private final @Nullable Throwable cause;

    PushResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public @Nullable String getMessage() {
        return message;
    }

    public @Nullable Throwable getCause() {
        return cause;
    }
}
