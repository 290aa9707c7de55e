/*
 * Parses the body once at construction and throws JSONException when the body is not a JSON object
 * or has no header object. The header getters then read it leniently. Subclasses fetch the result
 * as an object or an array, and a result that is missing or of the other type throws.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing-server answer: {"header": {"isSuccessful", "resultCode", "resultMessage", "traceId",
 * "traceMessage"}, "result": ...}. Subclasses read "result" in getData().
 */
public abstract class ApiResponse {
    private final JSONObject json;
    private final JSONObject header;

    ApiResponse(String body) throws JSONException {
        json = new JSONObject(body);
        header = json.getJSONObject("header");
    }

    public boolean isError() {
        // A missing isSuccessful counts as an error because optBoolean falls back to false.
        return !header.optBoolean("isSuccessful");
    }

    public int getErrorCode() {
        return header.optInt("resultCode");
    }

    public String getErrorMessage() {
        return header.optString("resultMessage");
    }

    public boolean hasTrace() {
        return header.has("traceId");
    }

    public String getTraceId() {
        return header.optString("traceId");
    }

    public String getTraceMessage() {
        return header.optString("traceMessage");
    }

    public String toJsonString(int indent) throws JSONException {
        return json.toString(indent);
    }

    JSONObject getResult() throws JSONException {
        return json.getJSONObject("result");
    }

    JSONArray getResultArray() throws JSONException {
        return json.getJSONArray("result");
    }
}
