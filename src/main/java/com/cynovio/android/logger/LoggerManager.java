package com.cynovio.android.logger;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code LoggerManager} enables using the multiple Logger instances.
 */
public final class LoggerManager {
    /**
     * One logger per app key. createLogger's check-then-insert relies on the methods being
     * synchronized, not only on the concurrent map.
     */
    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    /**
     * Holder class: the instance is created on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final LoggerManager INSTANCE = new LoggerManager();
    }

    /**
     * @return a singleton instance of {@code LoggerManager}.
     */
    public static LoggerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets or throws an exception if there is not an instance for the specified app key.
     *
     * @param appKey app key of the instance to retrieve
     * @return an instance of {@code Logger}
     */
    public synchronized Logger getLogger(String appKey) {
        // Throws instead of returning null; use hasLogger to test first.
        Logger l = loggers.get(appKey);

        if (l == null) {
            throw new IllegalStateException("Logger instance is null.");
        }

        return l;
    }

    /**
     * Checks whether there is an instance for the specified app key.
     *
     * @param appKey app key of the instance to retrieve
     * @return true if there is an instance, false otherwise
     */
    public synchronized boolean hasLogger(String appKey) {
        return loggers.containsKey(appKey);
    }

    /**
     * Creates a new instance of {@code Logger}.
     * <p>
     * <br>The app key of the instance to create must be unique.
     * <br>If there is a logger with the same app key, an exception will be thrown.
     *
     *
     * @param context  Android context
     * @param config   Logger Config
     * @return a newly created logger instance
     */
    public synchronized Logger createLogger(Context context, LoggerConfig config) {
        String key = config.getAppKey();

        // A second logger for the same app key throws IllegalStateException.
        if (loggers.containsKey(key)) {
            throw new IllegalStateException("There is already a Logger instance for '" + key +
                                                    "'. " +
                                                    "You can use the LoggerManager.getInstance().getLogger() method to get an instance of an already created Logger.");
        }

        DefaultLogger inst = null;

        // The logger is registered only after initialize() succeeds. On MalformedURLException
        // nothing is stored and null is returned, so a later call with the same key can try again.
        try {
            inst = new DefaultLogger(context, config);
            inst.initialize();
            loggers.put(key, inst);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            inst = null;
        }

        return inst;
    }

    private LoggerManager() {
    }
}
