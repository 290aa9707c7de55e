package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's purchase record, under the obfuscated name the IAP code uses:
 * d() is the store's order id, e() the purchase token.
 */
public final class n {
    @NonNull
    private final String orderId;
    @NonNull
    private final String purchaseToken;
    @NonNull
    private final String productId;
    @NonNull
    private final String developerPayload;
    private boolean acknowledged;

    n(@NonNull String orderId, @NonNull String purchaseToken, @NonNull String productId,
      @NonNull String developerPayload) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    @NonNull
    public String d() {
        return orderId;
    }

    @NonNull
    public String e() {
        return purchaseToken;
    }

    @NonNull
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * The text the purchase flow was launched with.
     */
    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    synchronized void acknowledge() {
        acknowledged = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase(" + orderId + ", " + productId + ")";
    }
}
