/*
 * Parses the billing server's reply to a reservation request. paymentSeq, productId and appKey are
 * required and throw JSONException when absent, and a missing developerPayload becomes an empty
 * string. toString shows only the sequence and the product id.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing server has reserved before the store flow starts.
 */
public class PurchaseReservation {
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String productId;
    @NonNull
    private final String appKey;
    @NonNull
    private final String developerPayload;

    public PurchaseReservation(@NonNull JSONObject json) throws JSONException {
        // getString throws when the key is absent, so a reply without a paymentSeq fails the whole
        // parse rather than producing a partial reservation.
        paymentSeq = json.getString("paymentSeq");
        productId = json.getString("productId");
        appKey = json.getString("appKey");
        developerPayload = json.optString("developerPayload");
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchaseReservation(" + paymentSeq + ", " + productId + ")";
    }
}
