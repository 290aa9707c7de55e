package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Verifies the store purchase of a reserved payment (paymentSeq).
 */
public final class VerifyPurchaseRequest {
    private final LinkedHashMap<String, Object> fields;

    private VerifyPurchaseRequest(Builder builder) {
        fields = new LinkedHashMap<>(builder.fields);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject toJson() {
        return new JSONObject(fields);
    }

    public static class Builder {
        private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder setPaymentSeq(String paymentSeq) {
            fields.put("paymentSeq", paymentSeq);
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            fields.put("purchaseToken", purchaseToken);
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            fields.put("transactionId", transactionId);
            return this;
        }

        public Builder setUserKey(String userKey) {
            fields.put("userKey", userKey);
            return this;
        }

        public VerifyPurchaseRequest build() {
            return new VerifyPurchaseRequest(this);
        }
    }
}
