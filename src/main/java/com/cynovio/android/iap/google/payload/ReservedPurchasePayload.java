/*
 * Adds an app key and a payment sequence to the fields PurchasePayload handles, for a reserved
 * purchase. A payload string is Base64-decoded without line wrapping, turned into text with the
 * default charset, and parsed as JSON; the superclass reads its own keys first. toJson writes both
 * fields after the superclass's entries.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.transaction.ReservedPurchaseTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedPurchasePayload extends PurchasePayload implements ReservedPurchaseTransaction {
    @NonNull
    private final String appKey;
    @NonNull
    private final String paymentSeq;

    /**
     * Package-private entry point. If the appKey or paymentSeq key is missing or null, getString
     * throws JSONException and no payload is created. Input that is not valid Base64 fails
     * earlier, in Base64.decode.
     */
    ReservedPurchasePayload(@NonNull String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    private ReservedPurchasePayload(@NonNull JSONObject object) throws JSONException {
        super(object);

        appKey = object.getString("appKey");
        paymentSeq = object.getString("paymentSeq");
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt("appKey", appKey)
                .putOpt("paymentSeq", paymentSeq);
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }
}
