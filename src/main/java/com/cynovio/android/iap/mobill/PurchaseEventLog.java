/*
 * Builds an event's JSON body from the setters that were called, in the order of the calls. A
 * field never set is left out entirely, because only put adds keys. Each of the eight setters
 * writes one key. Calling a setter twice keeps the later value in the first position.
 */
package com.cynovio.android.iap.mobill;

/**
 * One step of a purchase's flow on the client (state and outcome), for the server's purchase history.
 */
public final class PurchaseEventLog extends JsonBody {
    private PurchaseEventLog(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends BodyBuilder<Builder> {
        private Builder() {
        }

        public Builder setStoreCode(String storeCode) {
            return put("storeCode", storeCode);
        }

        public Builder setSource(String source) {
            return put("source", source);
        }

        public Builder setProductId(String productId) {
            return put("productId", productId);
        }

        public Builder setState(String state) {
            return put("state", state);
        }

        public Builder setStateHistoryType(String stateHistoryType) {
            return put("stateHistoryType", stateHistoryType);
        }

        public Builder setMessage(String message) {
            return put("message", message);
        }

        public Builder setTransactionId(String transactionId) {
            return put("transactionId", transactionId);
        }

        /**
         * Stored as a long, so it is sent as a JSON number; its unit is whatever the caller
         * passes.
         */
        public Builder setTimestamp(long timestamp) {
            return put("timestamp", timestamp);
        }

        public PurchaseEventLog build() {
            return new PurchaseEventLog(this);
        }
    }
}
