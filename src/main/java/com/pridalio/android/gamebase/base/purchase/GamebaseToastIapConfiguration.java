package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What the purchase adapter is initialized with, from launching data's IAP settings: the store the
 * game sells through, the stores registered in the IAP console (by store code), the IAP app key,
 * the service zone ("alpha", "beta" or "real") and whether launching asks for the IAP sandbox.
 */
public class GamebaseToastIapConfiguration {
    @NonNull
    private final String storeCode;
    @NonNull
    private final Map<String, ?> storeIdMap;
    @NonNull
    private final Activity activity;
    @NonNull
    private final String appKey;
    @NonNull
    private final String zoneType;
    private final boolean launchingSandbox;

    public GamebaseToastIapConfiguration(@NonNull String storeCode, @NonNull Map<String, ?> storeIdMap, @NonNull Activity activity,
                                         @NonNull String appKey, @NonNull String zoneType, boolean launchingSandbox) {
        this.storeCode = storeCode;
        this.storeIdMap = storeIdMap;
        this.activity = activity;
        this.appKey = appKey;
        this.zoneType = zoneType;
        this.launchingSandbox = launchingSandbox;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public Map<String, ?> getStoreIdMap() {
        return storeIdMap;
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getZoneType() {
        return zoneType;
    }

    public boolean isLaunchingSandbox() {
        return launchingSandbox;
    }

    /**
     * The settings as the internal report keeps them; null if they can't be written.
     */
    public JSONObject toPurchaseInitSettings() {
        try {
            return new JSONObject().put("storeCode", storeCode).put("storeIdMap", new JSONObject(storeIdMap))
                    .put("zoneType", zoneType).put("isLaunchingSandbox", launchingSandbox);
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return String.valueOf(toPurchaseInitSettings());
    }
}
