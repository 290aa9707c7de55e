package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.ServerSettings;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The billing server's base URL: the setting "cynovio.iap.url" (README) when given, else the custom
 * base URL set through {@link #setBaseUrl} while the client is enabled, else the zone's address.
 */
public final class UrlFactory {
    @Nullable
    private static volatile URL customBaseUrl;

    private UrlFactory() {
    }

    public static URL create(ServiceZone zone, boolean enabled) throws MalformedURLException {
        String setting = ServerSettings.get("cynovio.iap.url");
        if (setting != null) {
            return new URL(setting);
        }
        URL custom = customBaseUrl;
        if (enabled && custom != null) {
            return custom;
        }
        switch (zone) {
            case ALPHA:
                return new URL("https://alpha-api-iap.cloud.pridalio.com");
            case BETA:
                return new URL("https://beta-api-iap.cloud.pridalio.com");
            default:
                return new URL("https://api-iap.cloud.pridalio.com");
        }
    }

    /**
     * Sets the custom base URL (e.g. a sandbox server); null clears it.
     */
    public static void setBaseUrl(@Nullable String url) throws MalformedURLException {
        customBaseUrl = url == null ? null : new URL(url);
    }
}
