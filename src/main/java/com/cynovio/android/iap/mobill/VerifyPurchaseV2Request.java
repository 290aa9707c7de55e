package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Verifies a store purchase that was made without a reservation.
 */
public final class VerifyPurchaseV2Request {
    private final LinkedHashMap<String, Object> fields;

    private VerifyPurchaseV2Request(Builder builder) {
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

        public Builder setProductId(String productId) {
            fields.put("productId", productId);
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

        public Builder setPrice(float price) {
            fields.put("price", price);
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            fields.put("priceCurrencyCode", priceCurrencyCode);
            return this;
        }

        public Builder setUserKey(String userKey) {
            fields.put("userKey", userKey);
            return this;
        }

        public VerifyPurchaseV2Request build() {
            return new VerifyPurchaseV2Request(this);
        }
    }
}
