/*
 * Keeps one process-wide record of device, app and SDK facts. initialize binds the application
 * context and loads the guest id from encrypted preferences, creating and storing a random UUID
 * the first time so later launches reuse it. setConfiguration then copies the game's app id,
 * version, store and zone. Most getters read the platform live through the stored context, so
 * before initialize they return null, "", false, "none" or an empty list instead of failing. The
 * configuration fields are volatile so values set on one thread are seen by readers on others.
 */
package com.pridalio.android.gamebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.device.DeviceHelper;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts of the device, the app and the SDK that requests and reports carry. Bound to the app by
 * initialize, at start.
 */
public final class GamebaseSystemInfo {
    /**
     * Created eagerly at class load, so every caller shares this one instance.
     */
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    /**
     * The application context taken in initialize rather than the one passed in, so it lives as
     * long as the process; null until then.
     */
    private Context context;
    private String guestUUID;
    /**
     * Stays "real" until setConfiguration replaces it with the configured zone.
     */
    private volatile String zoneType = "real";
    private volatile String appId;
    /**
     * "" until setConfiguration; getStoreCode returns it as is.
     */
    private volatile String storeCode = "";
    private volatile String appVersion;
    private volatile GamebaseLanguage gamebaseLanguage;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Needs PreferencesUtil bound: the guest id is made once and kept there.
     */
    public synchronized void initialize(@NonNull Context context) {
        this.context = context.getApplicationContext();
        guestUUID = PreferencesUtil.getEncryptedString("guest_uuid", null);
        // A null read means no id is stored yet; the new one is written back so later launches
        // find it.
        if (guestUUID == null) {
            guestUUID = UUID.randomUUID().toString();
            PreferencesUtil.putEncryptedString("guest_uuid", guestUUID);
        }
    }

    /**
     * What the game's initialize names: app id, version, store and zone.
     */
    public void setConfiguration(@NonNull GamebaseConfiguration configuration) {
        appId = configuration.getAppId();
        appVersion = configuration.getAppVersion();
        storeCode = configuration.getStoreCode();
        zoneType = configuration.getZoneType();
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return gamebaseLanguage;
    }

    public void setGamebaseLanguage(GamebaseLanguage gamebaseLanguage) {
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public String getAppName() {
        // Loads the label through the package manager on each call; "" before initialize.
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * True in a debuggable build of the app.
     */
    public boolean isDebugMode() {
        // False before initialize, since there is no context to read the flags from.
        return context != null && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public @NonNull String getOsCode() {
        return "android";
    }

    public @NonNull String getZoneType() {
        return zoneType;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getSdkVersion() {
        return Gamebase.getSDKVersion();
    }

    public String getCountryCodeOfUSIM() {
        return context == null ? null : DeviceHelper.getCountryCode(context);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The version the game's initialize named, else the app package's; "" when neither is known.
     */
    public @NonNull String getAppVersion() {
        // Reads the volatile field once so the check and the return see the same value. For
        // example, with nothing configured and a package versionName of "2.1" the result is "2.1".
        // An unknown package resets the version to null, which becomes "".
        String version = appVersion;
        try {
            if (version == null && context != null) {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return version == null ? "" : version;
    }

    /**
     * The version of the gateway's API that this SDK speaks.
     */
    public String getServerApiVersion() {
        return "v1.3";
    }

    public @Nullable String getGameEngine() {
        return null;
    }

    public String getGuestUUID() {
        return guestUUID;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceKey() {
        // ANDROID_ID from secure settings; null before initialize.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getDisplayLanguageCode() {
        // A language set through setGamebaseLanguage wins; otherwise the device language is used,
        // e.g. "en".
        return gamebaseLanguage == null ? getDeviceLanguageCode() : gamebaseLanguage.getDisplayLanguageCode();
    }

    public @NonNull String getOsCodeForGamebaseServer() {
        // Returns the same value as getOsCode.
        return getOsCode();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkOperatorName() {
        return getCarrierName();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    public @NonNull String getStoreCode() {
        return storeCode;
    }

    private @Nullable ConnectivityManager connectivity() {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * "wifi", "mobile" and so on; "none" without a network.
     */
    public String getNetworkName() {
        ConnectivityManager manager = connectivity();
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An info that is not connected counts as no network. The type name is lowercased, e.g.
        // "WIFI" gives "wifi".
        String name = info == null || !info.isConnected() ? null : info.getTypeName();
        return name == null ? "none" : name.toLowerCase(Locale.ROOT);
    }

    public @Nullable String getCarrierName() {
        // Null without a context or without a telephony service.
        TelephonyManager telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    /**
     * The active network's transports and what it is known to offer.
     */
    public Collection<String> getNetworkCapabilities() {
        List<String> names = new ArrayList<>();
        ConnectivityManager manager = connectivity();
        // With no context or no capabilities the list stays empty.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities != null) {
            // Each check adds independently and in this fixed order. For example, a validated,
            // unmetered Wi-Fi network gives WIFI, INTERNET, VALIDATED, NOT_METERED.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) names.add("WIFI");
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) names.add("CELLULAR");
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) names.add("INTERNET");
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) names.add("VALIDATED");
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) names.add("NOT_METERED");
        }
        return names;
    }
}
