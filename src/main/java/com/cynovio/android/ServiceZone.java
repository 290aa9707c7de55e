package com.cynovio.android;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The zone of the maker's servers that a library talks to.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    public static final ServiceZone DEFAULT = REAL;

    /**
     * The zone of the given name, in any case; the default for a null or unknown name.
     */
    public static ServiceZone toServiceZone(@Nullable String name, ServiceZone defaultZone) {
        for (ServiceZone zone : values()) {
            if (zone.name().equals(name == null ? null : name.toUpperCase(Locale.ROOT))) {
                return zone;
            }
        }
        return defaultZone;
    }
}
