package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * A failed billing-server call, with the server's or the client's error code.
 */
public class MobillException extends Exception {
    private final int code;

    public MobillException(int code, String message) {
        this(code, message, null);
    }

    public MobillException(int code, String message, @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MobillException(" + code + "): " + getMessage();
    }
}
