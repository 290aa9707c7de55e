package com.cynovio.android.logger.settings;

/**
 * The settings built into the SDK.
 */
public class DefaultLoggerSettings extends LoggerSettings {
}
