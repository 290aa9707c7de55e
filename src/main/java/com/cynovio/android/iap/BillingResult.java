/*
 * Holds an IAP outcome as a code, a message and an optional cause. isSuccess is true only for code
 * 0, and toString appends the cause only when one is present.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of an IAP operation: code 0 is a success; any other code names the failure.
 */
public class BillingResult {
    private final int code;
    @NonNull
    private final String message;
    /**
     * Null when the two-argument constructor is used, as it is for the library's own failures that
     * do not wrap an exception.
     */
    @Nullable
    private final Throwable cause;

    public BillingResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public BillingResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, code 201 with no cause prints "BillingResult(201, User id is not set.)".
        return "BillingResult(" + code + ", " + message + (cause != null ? ", " + cause : "") + ")";
    }
}
