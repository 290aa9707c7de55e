package com.cynovio.android.logger.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The collector's answer for a batch: its outcome and, when it took the batch, one item a record.
 */
public final class LoggingResponse {
    private final boolean successful;
    private final int code;
    private final String message;
    private final List<ResponseItem> items;

    LoggingResponse(boolean successful, int code, String message, @Nullable List<ResponseItem> items) {
        this.successful = successful;
        this.code = code;
        this.message = message;
        this.items = items;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public @Nullable List<ResponseItem> getItems() {
        return items;
    }
}
