package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;

/**
 * The configuration of an IAP service ({@link q}). f(context) gives its builder: g(appKey),
 * j(storeCode), i(zone), h(purchases-updated listener), then a() builds it.
 */
public final class c_2 {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final q.c_2 purchasesUpdatedListener;

    private c_2(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        serviceZone = builder.serviceZone;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    @NonNull
    public static Builder f(@NonNull Context context) {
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
    public q.c_2 getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static final class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        private ServiceZone serviceZone = ServiceZone.DEFAULT;
        private q.c_2 purchasesUpdatedListener;

        private Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder g(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder j(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder i(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public Builder h(@NonNull q.c_2 purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        @NonNull
        public c_2 a() {
            return new c_2(this);
        }
    }
}
