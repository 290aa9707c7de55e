/*
 * Read-only view of one entry from the collector's "items" array. The getters use the opt methods,
 * so a missing key gives false, 0 or "" instead of throwing.
 */
package com.cynovio.android.logger.api;

import org.json.JSONObject;

/**
 * The collector's answer for one record.
 */
public final class ResponseItem {
    private final JSONObject json;

    ResponseItem(JSONObject json) {
        this.json = json;
    }

    /**
     * Gives the value for any key as text, for example "transactionID", which matches the item to
     * its record.
     */
    public String getString(String key) {
        return json.optString(key);
    }

    public boolean isSuccessful() {
        return json.optBoolean("isSuccessful");
    }

    public int getCode() {
        return json.optInt("code");
    }

    public String getMessage() {
        return json.optString("message");
    }
}
