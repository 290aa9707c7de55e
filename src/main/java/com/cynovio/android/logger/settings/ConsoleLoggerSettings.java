package com.cynovio.android.logger.settings;

/**
 * Settings kept in the web console; not offered for the government cloud.
 */
public class ConsoleLoggerSettings extends LoggerSettings {
}
