package com.cynovio.android.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.cynovio.android.util.Preconditions;

/**
 * {@code LogLevel} defines logging levels such as DEBUG, INFO, ERROR, and so on.
 */
public class LogLevel {
    /**
     * Declared before the constants so that it already exists when their constructors register
     * into it during class initialization. Keys are upper-case names.
     */
    private static final ConcurrentMap<String, LogLevel> levels = new ConcurrentHashMap<>();

    /**
     * An {@code LogLevel} designed to debugging.
     */
    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);

    /**
     * An {@code LogLevel} designed to loggin an information level.
     */
    public static final LogLevel INFO = new LogLevel("INFO", 1);

    /**
     * An {@code LogLevel} designed to loggin an warning message.
     */
    public static final LogLevel WARN = new LogLevel("WARN", 2);

    /**
     * An {@code LogLevel} designed to loggin an error message.
     */
    public static final LogLevel ERROR = new LogLevel("ERROR", 3);

    /**
     * An {@code LogLevel} designed to loggin an fatal error message.
     */
    public static final LogLevel FATAL = new LogLevel("FATAL", 4);

    /**
     * An {@code LogLevel} with the highest priority.
     */
    public static final LogLevel NONE = new LogLevel("NONE", 5);

    private final String name;
    private final int priority;

    /**
     * Create a level with a name and priority.
     *
     * @param name     a level name
     * @param priority a level priority
     */
    private LogLevel(String name, int priority) {
        // The name must be non-empty and the priority 0 or more.
        Preconditions.checkNotEmpty(name, "Name cannot be null or empty.");

        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }

        this.name = name;
        this.priority = priority;

        // putIfAbsent makes the check and the insert one atomic step. A second level with the same
        // name throws, so each name maps to exactly one instance.
        if (levels.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Level " + name + " has already benn defined.");
        }
    }

    /**
     * Convert a name string to a level instance.
     * <p>Case-insensitive compare to define log levels.</p>
     * <pre>
     *     (e.g.) valueOf("debug") == LogLevel.DEBUG == valueOf("DeBuG")
     * </pre>
     *
     * @param name a level name to convert
     * @return a converted level instance
     * @throws IllegalArgumentException if the specified level name is not defined
     */
    public static LogLevel valueOf(String name) {
        // Case-insensitive because the lookup key is upper-cased. A null name throws
        // NullPointerException.
        LogLevel level = levels.get(name.toUpperCase());

        if (level == null) {
            throw new IllegalArgumentException("Unknown level constant [" + name + "].");
        }

        return level;
    }

    /**
     * Convert a name string to a level instance.
     * If a specified name does not exist, it return a default value.
     *
     * @param name         a level name to convert
     * @param defaultLevel a default level
     * @return a converted level instance or default level
     */
    public static LogLevel findOrDefault(String name, LogLevel defaultLevel) {
        // Unknown names return defaultLevel, which may itself be null. A null name still throws.
        LogLevel level = levels.get(name.toUpperCase());
        return level != null ? level : defaultLevel;
    }

    public boolean isHigherOrEqual(LogLevel level) {
        return priority >= level.priority;
    }

    /**
     * Gets the level name.
     *
     * @return a level name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the level priority.
     *
     * @return a level priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Equality uses name and priority. hashCode uses the name only, which stays consistent because
     * equal levels share a name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        LogLevel other = (LogLevel) obj;
        return (name.equals(other.name) && priority == other.priority);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
