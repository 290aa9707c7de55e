/*
 * Builds the reservation body from the setters that were called, keeping their order; fields never
 * set are left out of the JSON.
 */
package com.cynovio.android.iap.mobill;

import java.util.Map;

/**
 * Reserves a purchase of a product before the store flow starts.
 */
public final class ReservePurchaseRequest extends JsonBody {
    private ReservePurchaseRequest(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends BodyBuilder<Builder> {
        private Builder() {
        }

        public Builder setProductId(String productId) {
            return put("productId", productId);
        }

        public Builder setProductType(String productType) {
            return put("productType", productType);
        }

        /**
         * The price is stored as a float, so it carries only float precision into the body.
         */
        public Builder setPrice(float price) {
            return put("price", price);
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            return put("priceCurrencyCode", priceCurrencyCode);
        }

        public Builder setUserId(String userId) {
            return put("userId", userId);
        }

        public Builder setPurchaseType(String purchaseType) {
            return put("purchaseType", purchaseType);
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return put("developerPayload", developerPayload);
        }

        /**
         * The map is stored as it is passed and becomes a nested JSON object only when toJson
         * builds the JSONObject. Changes made to the map before then show up in the body.
         */
        public Builder setPlaceholder(Map<String, String> placeholder) {
            return put("placeholder", placeholder);
        }

        public ReservePurchaseRequest build() {
            return new ReservePurchaseRequest(this);
        }
    }
}
