/*
 * Immutable holder of the app key, product id and payment sequence used to launch a store
 * purchase, filled in through its Builder.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a store purchase flow is launched for: the app, the product and the reserved payment.
 */
public final class GoogleLaunchParams {
    @Nullable
    private final String appKey;
    @Nullable
    private final String productId;
    @Nullable
    private final String paymentSeq;

    /**
     * Copies the builder's current values, so later builder calls do not change an object already
     * built.
     */
    private GoogleLaunchParams(Builder builder) {
        appKey = builder.appKey;
        productId = builder.productId;
        paymentSeq = builder.paymentSeq;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Setters can be called in any order or skipped, and build does no checks, so a value never
     * set comes back null from its getter.
     */
    public static final class Builder {
        private String appKey;
        private String productId;
        private String paymentSeq;

        private Builder() {
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setPaymentSeq(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Each call makes a new object from the values set so far, so one builder can produce
         * several snapshots.
         */
        @NonNull
        public GoogleLaunchParams build() {
            return new GoogleLaunchParams(this);
        }
    }
}
