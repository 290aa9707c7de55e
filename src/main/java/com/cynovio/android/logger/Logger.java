package com.cynovio.android.logger;

import java.util.Map;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * Logger that issues log records at different log levels.
 */
public interface Logger {
    /**
     * Callbacks receive the logger and the record they concern.
     */
    interface LoggerListener {
        void onLogging(Logger logger, LogRecord record);

        void onLogged(Logger logger, LogRecord record);

        /**
         * Also gets the exception that made logging fail.
         */
        void onFailed(Logger logger, LogRecord record, Exception e);

        /**
         * Also gets the LogFilter involved in filtering the record.
         */
        void onFiltered(Logger logger, LogRecord record, LogFilter logFilter);
    }

    /**
     * Set logging result listener
     *
     * @param listener listener for logging
     */
    void setListener(LoggerListener listener);

    /**
     * Issue a log of type DEBUG
     *
     * @param body log message
     */
    void debug(String logType, String body, Map<String, Object> userFields);

    /**
     * Issue a log of type INFO
     *
     * @param body log message
     */
    void info(String logType, String body, Map<String, Object> userFields);

    /**
     * Issue a log of type WARN
     *
     * @param body log message
     */
    void warn(String logType, String body, Map<String, Object> userFields);

    /**
     * Issue a log of type ERROR
     *
     * @param body log message
     */
    void error(String logType, String body, Map<String, Object> userFields);

    /**
     * Issue a log of type FATAL
     *
     * @param body log message
     */
    void fatal(String logType, String body, Map<String, Object> userFields);

    /**
     * Add the default field to log
     *
     * @param key   Name
     * @param value values
     */
    void setField(String key, Object value);

    /**
     * Issue a log
     *
     * @param logRecord log message
     */
    void log(LogRecord logRecord);
}
