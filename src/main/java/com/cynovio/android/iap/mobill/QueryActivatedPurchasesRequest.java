/*
 * Takes its user id and cache setters from UserQueryBuilder and adds only build, so its body holds
 * just the fields those setters wrote.
 */
package com.cynovio.android.iap.mobill;

/**
 * Asks for a user's activated (verified and completed) purchases.
 */
public final class QueryActivatedPurchasesRequest extends JsonBody {
    private QueryActivatedPurchasesRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends UserQueryBuilder<Builder> {
        public Builder() {
        }

        public QueryActivatedPurchasesRequest build() {
            return new QueryActivatedPurchasesRequest(this);
        }
    }
}
