package com.cynovio.android.http;

/**
 * The status and body of an HTTP exchange; a 2xx status is a success.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message + ": " + body;
    }

    public String getBody() {
        return body;
    }
}
