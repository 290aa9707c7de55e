/*
 * Each logger has its own core, built in initialize from the config's app key and zone. Every
 * record passes through log, which first tells the listener it is being logged and then hands it
 * to the core. The core's outcome events are sent to the current LoggerListener as logged, failed
 * or filtered, with this logger as the source. initialize must run before any logging or setField
 * call, because those use core.
 */
package com.cynovio.android.logger;

import android.content.Context;

import com.cynovio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * A named logger, one per app key (LoggerManager): leveled records go through a core of its own,
 * and its listener hears of each record's outcome.
 */
class DefaultLogger implements Logger {
    private final Context context;
    private final LoggerConfig config;
    /**
     * This stays null until initialize runs.
     */
    private CynoVioLoggerCore core;
    /**
     * It is volatile so a listener set on one thread is seen by the callbacks running on the
     * pipeline's threads.
     */
    private volatile LoggerListener listener;

    DefaultLogger(Context context, LoggerConfig config) {
        this.context = context;
        this.config = config;
    }

    void initialize() throws MalformedURLException {
        // The core is always built enabled here, and a malformed collector address is passed to
        // the caller as MalformedURLException, not wrapped.
        core = new CynoVioLoggerCore(CynoVioLoggerCore.createPipeline(context, config.getAppKey(), config.getServiceZone()));
        core.addLogEventListener(new LogEventListener() {
            @Override
            public void onSuccess(LogRecord record) {
                // The listener is read once into a local, so a setListener(null) on another thread
                // between the check and the call cannot cause a NullPointerException. The same
                // pattern is used in each callback.
                LoggerListener l = listener;
                if (l != null) {
                    l.onLogged(DefaultLogger.this, record);
                }
            }

            @Override
            public void onFailure(LogRecord record, Exception e) {
                LoggerListener l = listener;
                if (l != null) {
                    l.onFailed(DefaultLogger.this, record, e);
                }
            }

            @Override
            public void onFiltered(LogRecord record, LogFilter logFilter) {
                LoggerListener l = listener;
                if (l != null) {
                    l.onFiltered(DefaultLogger.this, record, logFilter);
                }
            }

            @Override
            public void onSaved(LogRecord record) {
                // Kept for a later send: the listener hears of it once it is sent.
            }
        });
    }

    @Override
    public void setListener(LoggerListener listener) {
        this.listener = listener;
    }

    private void log(LogLevel level, String logType, String body, Map<String, Object> userFields) {
        // Each level method builds the record here with its level, log type, body and user fields,
        // then sends it through the public log method, so onLogging fires for these records too.
        log(LogRecord.builder().setLevel(level).setLogType(logType).setBody(body).setUserFields(userFields).build());
    }

    @Override
    public void debug(String logType, String body, Map<String, Object> userFields) {
        log(LogLevel.DEBUG, logType, body, userFields);
    }

    @Override
    public void info(String logType, String body, Map<String, Object> userFields) {
        log(LogLevel.INFO, logType, body, userFields);
    }

    @Override
    public void warn(String logType, String body, Map<String, Object> userFields) {
        log(LogLevel.WARN, logType, body, userFields);
    }

    @Override
    public void error(String logType, String body, Map<String, Object> userFields) {
        log(LogLevel.ERROR, logType, body, userFields);
    }

    @Override
    public void fatal(String logType, String body, Map<String, Object> userFields) {
        log(LogLevel.FATAL, logType, body, userFields);
    }

    @Override
    public void setField(String key, Object value) {
        // A null value removes the field from every later record; it is not stored as null.
        core.setGlobalAttribute(key, value);
    }

    @Override
    public void log(LogRecord logRecord) {
        LoggerListener l = listener;
        if (l != null) {
            // onLogging fires before the record reaches the core, even when the core will filter
            // it or fail to send it.
            l.onLogging(this, logRecord);
        }
        core.log(logRecord);
    }
}
