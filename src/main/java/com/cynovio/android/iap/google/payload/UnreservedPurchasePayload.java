/*
 * Holds an unreserved purchase's price in micro units and its currency code, alongside the store
 * transaction id and user key passed to PurchasePayload. It can be built from plain values or from
 * a Base64-encoded JSON payload. toJson adds the two price fields to the superclass's JSON under
 * the same keys the JSON constructor reads, so a written object can be parsed back.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.transaction.UnreservedPurchaseTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedPurchasePayload extends PurchasePayload implements UnreservedPurchaseTransaction {
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Builds straight from values, so no JSON parsing takes place and no JSONException can occur.
     */
    protected UnreservedPurchasePayload(@NonNull String storeTransactionId,
                                        long priceAmountMicros,
                                        @NonNull String priceCurrencyCode,
                                        @NonNull String userKey) {
        super(storeTransactionId, userKey);

        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    private UnreservedPurchasePayload(@NonNull JSONObject object) throws JSONException {
        super(object);
        // getLong also accepts a numeric string and coerces it; a missing or non-numeric value
        // throws JSONException.
        priceAmountMicros = object.getLong("priceAmountMicros");
        priceCurrencyCode = object.getString("priceCurrencyCode");
    }

    /**
     * Decodes the same way as the reserved payload: Base64 without wrapping, then the default
     * charset, then JSON.
     */
    UnreservedPurchasePayload(@NonNull String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // putOpt boxes the long, so priceAmountMicros is written even when it is zero.
        return super.toJson()
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreservedPurchasePayload: " + toJsonString();
    }
}
