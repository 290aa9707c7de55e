/*
 * Parses a subscription status. The Purchase constructor reads all purchase fields first; this
 * class then adds a required integer statusCode and an optional description that defaults to "".
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status of a subscription purchase.
 */
public class Subscription extends Purchase {
    private final int statusCode;
    @NonNull
    private final String statusDescription;

    public Subscription(@NonNull JSONObject json) throws JSONException {
        super(json);
        // getInt throws JSONException when statusCode is absent or is not a number.
        statusCode = json.getInt("statusCode");
        statusDescription = json.optString("statusDescription");
    }

    public int getStatusCode() {
        return statusCode;
    }

    @NonNull
    public String getStatusDescription() {
        return statusDescription;
    }
}
