package com.cynovio.android.logger.settings;

/**
 * Where a named logger takes its settings from.
 */
public abstract class LoggerSettings {
}
