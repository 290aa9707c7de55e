/*
 * Builds the JSON payload that a purchase flow is launched with, Base64-encodes it, and passes it
 * back through the payload parser, so the returned transaction is what a later decode of the same
 * payload gives. Fields never set on the builder are sent as empty strings. The parser's result is
 * cast to the reserved type.
 */
package com.cynovio.android.iap.google.transaction;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.GoogleLaunchParams;
import com.cynovio.android.iap.google.payload.PurchaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the transaction a purchase flow is launched with; its transaction id is new each time.
 */
public final class PurchaseTransactionFactory {
    private PurchaseTransactionFactory() {
    }

    @NonNull
    public static Builder newReservedTransactionBuilder(@NonNull GoogleLaunchParams params) {
        return new Builder(params);
    }

    public static final class Builder {
        @NonNull
        private final GoogleLaunchParams params;
        /**
         * Both default to empty strings, so the two keys always appear in the payload even when
         * their setters are never called.
         */
        private String developerPayload = "";
        private String userKey = "";

        private Builder(@NonNull GoogleLaunchParams params) {
            this.params = params;
        }

        @NonNull
        public Builder setDeveloperPayload(@NonNull String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setUserKey(@NonNull String userKey) {
            this.userKey = userKey;
            return this;
        }

        /**
         * Fails when the launch params lack the app key or the paymentSeq a reserved payload needs.
         */
        @NonNull
        public ReservedPurchaseTransaction build() throws JSONException {
            // A new random UUID is made on each build, so two builds from one builder carry
            // different transaction ids.
            JSONObject payload = new JSONObject()
                    .put("transactionId", UUID.randomUUID().toString())
                    .put("userKey", userKey)
                    .put("appKey", params.getAppKey())
                    .put("paymentSeq", params.getPaymentSeq())
                    .put("productId", params.getProductId())
                    .put("developerPayload", developerPayload);
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
            return (ReservedPurchaseTransaction) PurchaseUtils.parsePayload(
                    Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }
}
