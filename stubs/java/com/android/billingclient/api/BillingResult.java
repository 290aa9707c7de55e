package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Stand-in for Google Play Billing's result of a store call: a response code of
 * {@link BillingClient.BillingResponseCode} and a debug message.
 */
public final class BillingResult {
    private final int responseCode;
    @NonNull
    private final String debugMessage;

    public BillingResult(int responseCode, @NonNull String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getDebugMessage() {
        return debugMessage;
    }
}
