package com.pridalio.android.gamebase.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * The gateway's answer: a header with the call's transaction id, whether it succeeded and the
 * server's result code and message; the answer's own fields sit beside the header.
 */
public class Response {
    /** The code of an error the server answered. */
    public static final int SERVER_ERROR = 8001;

    private final JSONObject json;

    public Response(@NonNull JSONObject json) {
        this.json = json;
    }

    private JSONObject header() {
        JSONObject header = json.optJSONObject("header");
        return header == null ? new JSONObject() : header;
    }

    public @Nullable String getTransactionId() {
        return header().optString("transactionId", null);
    }

    public @Nullable String getApiId() {
        return header().optString("apiId", null);
    }

    public boolean isSuccess() {
        return header().optBoolean("isSuccessful", false);
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public int getResultCode() {
        return header().optInt("resultCode", 0);
    }

    public int statusCode() {
        return getResultCode();
    }

    public @NonNull JSONObject getJson() {
        return json;
    }

    /**
     * The server's error under the caller's domain, with the given code or else SERVER_ERROR; its
     * message is the whole answer, so the caller can read what the server sent with it.
     */
    public GamebaseException toException(String domain, @Nullable Integer code) {
        return new GamebaseException(domain, code == null ? SERVER_ERROR : code, toString());
    }

    public GamebaseException toException(String domain, String description) {
        return new GamebaseException(domain, SERVER_ERROR, description + ": " + this);
    }

    public GamebaseException toGamebaseException(String domain, String apiId) {
        return toException(domain, apiId);
    }

    public String toJsonString() {
        return json.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }
}
