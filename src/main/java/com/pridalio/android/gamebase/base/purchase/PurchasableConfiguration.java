package com.pridalio.android.gamebase.base.purchase;

/**
 * Options of the purchase queries: whether the purchases of all stores are asked for, and whether
 * expired subscriptions are included in the subscription status.
 */
public class PurchasableConfiguration {
    private final boolean allStores;
    private final boolean includeExpiredSubscriptions;

    public PurchasableConfiguration() {
        this(false, false);
    }

    public PurchasableConfiguration(boolean allStores, boolean includeExpiredSubscriptions) {
        this.allStores = allStores;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    public boolean isAllStores() {
        return allStores;
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }
}
