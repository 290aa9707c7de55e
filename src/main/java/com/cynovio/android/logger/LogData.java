package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Every value stored through put or putAll goes through sanitize. Numbers and strings are kept as
 * they are, and maps are kept only under keys starting with '_'. Anything else is stored as its
 * toString().
 */
public class LogData extends HashMap<String, Object> {
    /**
     * Serialization unique ID.
     */
    private static final long serialVersionUID = 3721944969307887185L;

    /**
     * Creates the instance of the LogData.
     */
    public LogData() {
    }

    /**
     * Creates the instance of the LogData with the specified map.
     *
     * @param log the map
     */
    public LogData(Map<String, Object> log) {
        super(log);
    }

    /**
     * A null value stays null, so the key is stored with null. A Boolean is Serializable but
     * neither Number nor String, so true is stored as "true". A map under a key without '_'
     * becomes its toString().
     */
    private Object sanitize(String key, Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Serializable) {
            // Number, String
            if (value instanceof Number || value instanceof String) {
                return value;
            }

            // Maps are kept only under keys starting with '_'.
            if (value instanceof Map && key != null && key.length() > 0 && key.charAt(0) == '_') {
                // The map is copied into a new map, so later changes to the caller's map do not
                // show here. Non-String keys and entries that sanitize to null are dropped. Nested
                // values are sanitized under their own key, so a nested map survives only if its
                // key also starts with '_'.
                Map<Object, Object> src = (Map<Object, Object>) value;
                Map<String, Object> target = new HashMap<>();

                for (Object o : src.keySet()) {
                    if (o instanceof String) {
                        String k = (String) o;
                        Object v = sanitize(k, src.get(o));

                        if (v != null) {
                            target.put(k, v);
                        }
                    }
                }

                return target;
            }
        }

        return value.toString();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void putAll(Map<? extends String, ?> map) {
        // Each entry goes through put, so bulk inserts are sanitized too. A non-String key throws
        // ClassCastException.
        for (Object obj : map.keySet()) {
            String key = (String) obj;
            Object value = ((Map) map).get(key);
            put(key, value);
        }
    }

    /**
     * Puts the sanitized value for the key.
     *
     * @param key   the key
     * @param value the value
     * @return the previous value for the key
     */
    @Override
    public Object put(String key, Object value) {
        return super.put(key, sanitize(key, value));
    }

    void setSendTime(long time) {
        // Stored as a Long, which sanitize keeps as a number.
        put("sendTime", time);
    }

    /**
     * Set the log level
     *
     * @param log Log level
     */
    public void setLogLevel(LogLevel log) {
        put("logLevel", log.getName());
    }

    /**
     * Set the log message
     *
     * @param message Log message
     */
    public void setBody(String message) {
        put("body", message);
    }


    /**
     * Set the log type
     *
     * @param type type of log
     */
    public void setLogType(String type) {
        put("logType", type);
    }

    /**
     * Get the create time
     *
     * @return create time, the number of milliseconds from the epoch. 0 if not exists
     */
    public long getCreateTime() {
        // Returns 0 when absent. The cast expects a Long, so a createTime stored as another Number
        // type throws ClassCastException.
        Long createTime = (Long) get("createTime");
        return (createTime == null) ? 0 : createTime;
    }

    /**
     * Get the LogLevel
     *
     * @return LogLevel, null if not exists
     */
    public LogLevel getLogLevel() {
        String logLevel = (String) get("logLevel");
        // Null or empty returns null. An unknown name throws IllegalArgumentException from
        // LogLevel.valueOf.
        return (logLevel == null || logLevel.isEmpty()) ? null : LogLevel.valueOf(logLevel);
    }

    /**
     * Get the log message
     *
     * @return log message, null if not exists
     */
    public String getBody() {
        return (String) get("body");
    }

    /**
     * Get the log type
     *
     * @return log type, null if not exists
     */
    public String getLogType() {
        return (String) get("logType");
    }

    /**
     * Get the Log Source
     *
     * @return Log Source Name
     */
    public String getLogSource() {
        return (String) get("logSource");
    }

    /**
     * Get the LogVersion
     *
     * @return LogVersion, null if not exists
     */
    public LogSchema getLogVersion() {
        String logVersion = (String) get("logVersion");
        return (logVersion == null || logVersion.isEmpty()) ? null : LogSchema.fromVersion(logVersion);
    }

    /**
     * Get the Project Name
     *
     * @return Project Name, null if not exists
     */
    public String getProjectName() {
        return (String) get("projectName");
    }

    /**
     * Get the Project Version
     *
     * @return Project Version, null if not exists
     */
    public String getProjectVersion() {
        return (String) get("projectVersion");
    }

    /**
     * Get the Transaction Id
     *
     * @return Transaction Id, null if not exists
     */
    public String getTransactionId() {
        return (String) get("transactionID");
    }
}
