package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Sets the status of a payment, e.g. VERIFY_COMPLETED once the client has handled it.
 */
public final class ChangePurchaseStatusRequest {
    private final LinkedHashMap<String, Object> fields;

    private ChangePurchaseStatusRequest(Builder builder) {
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

        public Builder setPaymentId(String paymentId) {
            fields.put("paymentId", paymentId);
            return this;
        }

        public Builder setStatus(String status) {
            fields.put("status", status);
            return this;
        }

        public ChangePurchaseStatusRequest build() {
            return new ChangePurchaseStatusRequest(this);
        }
    }
}
