/*
 * Builds the status-change body as a JSON object of the fields set, in the order they were set;
 * setting a field again replaces its value in its first position.
 */
package com.cynovio.android.iap.mobill;

/**
 * Sets the status of a payment, e.g. VERIFY_COMPLETED once the client has handled it.
 */
public final class ChangePurchaseStatusRequest extends JsonBody {
    /**
     * JsonBody copies the builder's fields here, so builder calls made afterwards do not change
     * this request.
     */
    private ChangePurchaseStatusRequest(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends BodyBuilder<Builder> {
        private Builder() {
        }

        public Builder setPaymentId(String paymentId) {
            return put("paymentId", paymentId);
        }

        public Builder setStatus(String status) {
            return put("status", status);
        }

        public ChangePurchaseStatusRequest build() {
            return new ChangePurchaseStatusRequest(this);
        }
    }
}
