package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Asks for a user's activated (verified and completed) purchases.
 */
public final class QueryActivatedPurchasesRequest {
    private final LinkedHashMap<String, Object> fields;

    private QueryActivatedPurchasesRequest(Builder builder) {
        fields = new LinkedHashMap<>(builder.fields);
    }

    JSONObject toJson() {
        return new JSONObject(fields);
    }

    public static class Builder {
        private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder setUserId(String userId) {
            fields.put("userId", userId);
            return this;
        }

        public Builder setClientCache(boolean clientCache) {
            fields.put("clientCache", clientCache);
            return this;
        }

        public QueryActivatedPurchasesRequest build() {
            return new QueryActivatedPurchasesRequest(this);
        }
    }
}
