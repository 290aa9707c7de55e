package com.cynovio.android.logger;

import androidx.annotation.Nullable;

/**
 * The format version of the logs sent, stored in each record as "logVersion"; it picks the
 * collector's path.
 */
public enum LogSchema {
    V2("v2");

    private final String logVersion;

    LogSchema(String logVersion) {
        this.logVersion = logVersion;
    }

    public String getLogVersion() {
        return logVersion;
    }

    /**
     * @return the schema of the version, null for an unknown one
     */
    public static @Nullable LogSchema fromVersion(String version) {
        for (LogSchema schema : values()) {
            if (schema.logVersion.equals(version)) {
                return schema;
            }
        }
        return null;
    }
}
