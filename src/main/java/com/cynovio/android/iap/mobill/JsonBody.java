package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A request body made by a builder: its fields in the order they were set, sent as one JSON object.
 */
abstract class JsonBody {
    private final LinkedHashMap<String, Object> fields;

    JsonBody(BodyBuilder<?> builder) {
        fields = new LinkedHashMap<>(builder.fields);
    }

    JSONObject toJson() {
        return new JSONObject(fields);
    }

    abstract static class BodyBuilder<B extends BodyBuilder<B>> {
        private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        protected B put(String key, Object value) {
            fields.put(key, value);
            return (B) this;
        }
    }

    /** The builder of a body that asks about one user's purchases, perhaps from the server's cache. */
    abstract static class UserQueryBuilder<B extends UserQueryBuilder<B>> extends BodyBuilder<B> {
        public B setUserId(String userId) {
            return put("userId", userId);
        }

        public B setClientCache(boolean clientCache) {
            return put("clientCache", clientCache);
        }
    }
}
