/*
 * Holds the values an IAP service is built from: the application context, app key, store code,
 * service zone and purchases-updated listener. The Builder collects them, and build() copies them
 * into a configuration that does not change afterwards. build() validates nothing, so a value that
 * was never set stays null.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * The configuration of an IAP service ({@link IapService}). newBuilder(context) gives its builder: setAppKey,
 * setStoreCode, setServiceZone, setPurchasesUpdatedListener, then build() builds it.
 */
public final class IapServiceConfiguration {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapServiceConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        serviceZone = builder.serviceZone;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // Keeps the application context rather than the given one, so a configuration built from
        // an Activity does not hold on to that Activity.
        return new Builder(context.getApplicationContext());
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static final class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * The zone is the only value with a default, REAL through ServiceZone.DEFAULT.
         */
        private ServiceZone serviceZone = ServiceZone.DEFAULT;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * IapServices.newService accepts only "GG", in any case. An unset store code reaches it as
         * null, fails the equalsIgnoreCase test and throws "Unsupported store: null".
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        @NonNull
        public IapServiceConfiguration build() {
            return new IapServiceConfiguration(this);
        }
    }
}
