/*
 * Stand-in for the maker's push SDK configuration: the push app key, the
 * service zone and the language of the messages.
 */
package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

public final class CynoVioPushConfiguration {
    final String appKey;
    final ServiceZone zone;
    final @Nullable String languageCode;

    private CynoVioPushConfiguration(String appKey, ServiceZone zone, @Nullable String languageCode) {
        this.appKey = appKey;
        this.zone = zone;
        this.languageCode = languageCode;
    }

    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(appKey);
    }

    @Override
    public String toString() {
        return "{appKey=" + appKey + ", zone=" + zone + ", languageCode=" + languageCode + "}";
    }

    public static final class Builder {
        private final String appKey;
        private ServiceZone zone = ServiceZone.DEFAULT;
        private @Nullable String languageCode;

        Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder setServiceZone(ServiceZone zone) {
            this.zone = zone;
            return this;
        }

        public Builder setLanguageCode(@Nullable String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public CynoVioPushConfiguration build() {
            return new CynoVioPushConfiguration(appKey, zone, languageCode);
        }
    }
}
