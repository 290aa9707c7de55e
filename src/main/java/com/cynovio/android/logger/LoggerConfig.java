/*
 * Holds logger settings that can only be created through ConfigBuilder, whose build method checks
 * the values before calling the private constructor. The builder starts with default logger
 * settings, the PUBLIC cloud environment and the default service zone, and its setters restore
 * those defaults when given null. The app key has no default, so build fails unless setAppKey
 * received a non-empty value.
 */
package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.ConsoleLoggerSettings;
import com.cynovio.android.logger.settings.DefaultLoggerSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.util.Preconditions;

/**
 * Loggers cannot directly create instances of this class, but can be set through predefined {@link ConfigBuilder}.
 */
public class LoggerConfig {
    private final String appKey;
    private final LoggerSettings loggerSettings;
    private final String cloudEnvironment;

    private final ServiceZone serviceZone;

    /**
     * {@code ConfigBuilder} class to build {@code LoggerConfig}.
     */
    public static class ConfigBuilder {
        private String appKey;
        /**
         * Setters may replace these defaults but put them back when passed null.
         */
        private LoggerSettings loggerSettings = new DefaultLoggerSettings();
        private String cloudEnvironment = "PUBLIC";
        private ServiceZone serviceZone = ServiceZone.DEFAULT;

        public ConfigBuilder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = (serviceZone == null) ? ServiceZone.DEFAULT : serviceZone;

            return this;
        }

        /**
         * Stored as given; emptiness is checked only in build, so an empty or null key fails when
         * the config is built.
         */
        public ConfigBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ConfigBuilder setLoggerSettings(LoggerSettings loggerSettings) {
            this.loggerSettings = (loggerSettings == null) ? new DefaultLoggerSettings() : loggerSettings;
            return this;
        }

        /**
         * logger config
         *
         * @return builder
         */
        public LoggerConfig build() {
            Preconditions.checkNotEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(loggerSettings, "Logger settings cannot be null.");
            Preconditions.checkNotEmpty(cloudEnvironment, "Cloud environment cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            // A GOVERNMENT environment combined with console logger settings is rejected with
            // IllegalStateException even after all other checks pass.
            if (cloudEnvironment.equals("GOVERNMENT") && loggerSettings instanceof ConsoleLoggerSettings) {
                throw new IllegalStateException("Loggers for government do not support console settings.");
            }
            return new LoggerConfig(appKey, loggerSettings, cloudEnvironment, serviceZone);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCloudEnvironment() {
        return cloudEnvironment;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public LoggerSettings getLoggerSettings() {
        return loggerSettings;
    }


    /**
     * Private so that every instance goes through the checks in ConfigBuilder.build.
     */
    private LoggerConfig(String appKey, LoggerSettings loggerSettings, String cloudEnvironment, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.loggerSettings = loggerSettings;
        this.cloudEnvironment = cloudEnvironment;
        this.serviceZone = serviceZone;
    }
}
