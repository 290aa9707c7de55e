package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * One step of a purchase's flow on the client (state and outcome), for the server's purchase history.
 */
public final class PurchaseEventLog {
    private final LinkedHashMap<String, Object> fields;

    private PurchaseEventLog(Builder builder) {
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

        public Builder setStoreCode(String storeCode) {
            fields.put("storeCode", storeCode);
            return this;
        }

        public Builder setSource(String source) {
            fields.put("source", source);
            return this;
        }

        public Builder setProductId(String productId) {
            fields.put("productId", productId);
            return this;
        }

        public Builder setState(String state) {
            fields.put("state", state);
            return this;
        }

        public Builder setStateHistoryType(String stateHistoryType) {
            fields.put("stateHistoryType", stateHistoryType);
            return this;
        }

        public Builder setMessage(String message) {
            fields.put("message", message);
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            fields.put("transactionId", transactionId);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            fields.put("timestamp", timestamp);
            return this;
        }

        public PurchaseEventLog build() {
            return new PurchaseEventLog(this);
        }
    }
}
