/*
 * Builds the collector's logs endpoint for one app key. The base address comes from the server
 * setting when present, and otherwise from the zone. The log-format version and the app key are
 * then added as path segments.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.LogSchema;
import com.cynovio.android.util.ServerSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The collector's address for an app key: the setting "cynovio.logger.url" (README) when it is
 * given, else the zone's collector.
 */
public final class ApiUrlFactory {
    static final String SETTING = "cynovio.logger.url";

    private ApiUrlFactory() {
    }

    public static URL createUrl(String appKey, ServiceZone zone, LogSchema schema) throws MalformedURLException {
        String base = ServerSettings.get(SETTING);
        if (base == null) {
            // REAL uses the production host. Any other zone adds its lowercase name and a hyphen
            // in front of that host, so BETA adds the prefix "beta-".
            base = zone == ServiceZone.REAL
                    ? "https://api-logger.cynovio.com"
                    : "https://" + zone.name().toLowerCase(Locale.ROOT) + "-api-logger.cynovio.com";
        }
        // For app key "abc" and schema V2, the path part is "/v2/abc/logs" on whichever base was
        // chosen.
        return new URL(base + "/" + schema.getLogVersion() + "/" + appKey + "/logs");
    }

    public static URL createDefaultUrl(String appKey, LogSchema schema) throws MalformedURLException {
        // This applies the same setting-first rules as createUrl, with ServiceZone.DEFAULT as the
        // zone.
        return createUrl(appKey, ServiceZone.DEFAULT, schema);
    }
}
