/*
 * A body for verifying a purchase that had no reservation. Because no paymentSeq links it to a
 * reserved payment, the product, price and currency are sent in the body instead. Each Builder
 * setter stores one value under its JSON key and returns the builder for chaining.
 */
package com.cynovio.android.iap.mobill;

/**
 * Verifies a store purchase that was made without a reservation.
 */
public final class VerifyPurchaseV2Request extends JsonBody {
    private VerifyPurchaseV2Request(Builder builder) {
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

        public Builder setPurchaseToken(String purchaseToken) {
            return put("purchaseToken", purchaseToken);
        }

        public Builder setTransactionId(String transactionId) {
            return put("transactionId", transactionId);
        }

        /**
         * The price is stored as a float, so the JSON carries whatever value the float holds, for
         * example 0.99 for 0.99f.
         */
        public Builder setPrice(float price) {
            return put("price", price);
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            return put("priceCurrencyCode", priceCurrencyCode);
        }

        public Builder setUserKey(String userKey) {
            return put("userKey", userKey);
        }

        public VerifyPurchaseV2Request build() {
            return new VerifyPurchaseV2Request(this);
        }
    }
}
