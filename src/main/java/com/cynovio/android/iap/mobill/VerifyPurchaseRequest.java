/*
 * A body for verifying a reserved purchase, filled through a chained Builder. Each setter stores
 * one value under the JSON key shown in it and returns the same builder. build passes the builder
 * to JsonBody, and the call turns it into JSON.
 */
package com.cynovio.android.iap.mobill;

/**
 * Verifies the store purchase of a reserved payment (paymentSeq).
 */
public final class VerifyPurchaseRequest extends JsonBody {
    private VerifyPurchaseRequest(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends BodyBuilder<Builder> {
        private Builder() {
        }

        /**
         * paymentSeq names the reservation that this purchase settles.
         */
        public Builder setPaymentSeq(String paymentSeq) {
            return put("paymentSeq", paymentSeq);
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return put("purchaseToken", purchaseToken);
        }

        public Builder setTransactionId(String transactionId) {
            return put("transactionId", transactionId);
        }

        public Builder setUserKey(String userKey) {
            return put("userKey", userKey);
        }

        public VerifyPurchaseRequest build() {
            return new VerifyPurchaseRequest(this);
        }
    }
}
