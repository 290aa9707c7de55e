/*
 * A subscription-status body is filled through its Builder, whose setters come from the inherited
 * UserQueryBuilder; build passes the builder to JsonBody, and the call later reads it through
 * toJson.
 */
package com.cynovio.android.iap.mobill;

/**
 * Asks for the status of a user's subscriptions.
 */
public final class SubscriptionStatusRequest extends JsonBody {
    private SubscriptionStatusRequest(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends UserQueryBuilder<Builder> {
        private Builder() {
        }

        public SubscriptionStatusRequest build() {
            return new SubscriptionStatusRequest(this);
        }
    }
}
