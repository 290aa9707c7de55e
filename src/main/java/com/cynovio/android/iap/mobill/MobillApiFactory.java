package com.cynovio.android.iap.mobill;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.util.ProductHelper;

/**
 * Creates the billing-server client for an app, with this device's country for the product check.
 */
public final class MobillApiFactory {
    private MobillApiFactory() {
    }

    public static MobillApi create(Context context, String appKey, String appId, ServiceZone zone) {
        return new MobillApiClient(appKey, appId, ProductHelper.getCountryCode(context), zone);
    }
}
