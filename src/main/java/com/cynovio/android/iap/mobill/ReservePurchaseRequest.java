package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reserves a purchase of a product before the store flow starts.
 */
public final class ReservePurchaseRequest {
    private final LinkedHashMap<String, Object> fields;

    private ReservePurchaseRequest(Builder builder) {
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

        public Builder setProductType(String productType) {
            fields.put("productType", productType);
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

        public Builder setUserId(String userId) {
            fields.put("userId", userId);
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            fields.put("purchaseType", purchaseType);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            fields.put("developerPayload", developerPayload);
            return this;
        }

        public Builder setPlaceholder(Map<String, String> placeholder) {
            fields.put("placeholder", placeholder);
            return this;
        }

        public ReservePurchaseRequest build() {
            return new ReservePurchaseRequest(this);
        }
    }
}
