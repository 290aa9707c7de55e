package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Asks for the status of a user's subscriptions.
 */
public final class SubscriptionStatusRequest {
    private final LinkedHashMap<String, Object> fields;

    private SubscriptionStatusRequest(Builder builder) {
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

        public Builder setUserId(String userId) {
            fields.put("userId", userId);
            return this;
        }

        public Builder setClientCache(boolean clientCache) {
            fields.put("clientCache", clientCache);
            return this;
        }

        public SubscriptionStatusRequest build() {
            return new SubscriptionStatusRequest(this);
        }
    }
}
