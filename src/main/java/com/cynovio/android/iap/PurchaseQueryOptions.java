package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * The options of a purchases query of the IAP service ({@link IapService}): newBuilder() gives its builder, whose
 * setAllStores(allStores) sets whether the purchases of all stores are asked for and build() builds it.
 */
public final class PurchaseQueryOptions {
    private final boolean allStores;

    private PurchaseQueryOptions(boolean allStores) {
        this.allStores = allStores;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean allStores;

        private Builder() {
        }

        @NonNull
        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        @NonNull
        public PurchaseQueryOptions build() {
            return new PurchaseQueryOptions(allStores);
        }
    }
}
