/*
 * Uses UserQueryBuilder's user id and cache setters unchanged; in the shown code it differs from
 * the activated-purchases request only in the call that sends it.
 */
package com.cynovio.android.iap.mobill;

/**
 * Asks for a user's activated purchases of consumable products.
 */
public final class QueryConsumablePurchasesRequest extends JsonBody {
    private QueryConsumablePurchasesRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends UserQueryBuilder<Builder> {
        public Builder() {
        }

        public QueryConsumablePurchasesRequest build() {
            return new QueryConsumablePurchasesRequest(this);
        }
    }
}
