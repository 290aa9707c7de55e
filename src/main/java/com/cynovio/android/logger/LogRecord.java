package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.util.JsonConverter;
import com.cynovio.android.util.Preconditions;

/**
 * Log record to create Logging Event. A record can have log time, log type, log level, log message, user definable field, etc.
 */
public class LogRecord {
    /**
     * Holds the built-in keys (logType, logLevel, body, createTime, transactionID). userFields are
     * kept apart and serialized under "userFields".
     */
    private final Map<String, Object> fields;
    private Map<String, Object> userFields;

    /**
     * The builder to build log record
     */
    public static final class Builder {
        /**
         * Defaults apply when a setter gets null (or, for logType and transactionId, empty). The
         * setters never store such values, so the checks in build() hold for any setter input.
         */
        private String logType = "NORMAL";
        private LogLevel level = LogLevel.NONE;
        private String body = "";
        private Map<String, Object> userFields = null;
        /**
         * Null until set; build() then generates a new one for each record.
         */
        private String transactionId = null;

        private Builder() {
        }

        /**
         * Set Log Level
         *
         * @param level Log level
         * @return Builder object
         */
        public Builder setLevel(LogLevel level) {
            if (level != null) {
                this.level = level;
            }
            return this;
        }

        /**
         * Set Log Body
         *
         * @param body Log Body
         * @return Builder object
         */
        public Builder setBody(String body) {
            if (body != null) {
                this.body = body;
            }
            return this;
        }

        /**
         * Set Log Type
         *
         * @param logType log type.
         * @return Builder object
         */
        public Builder setLogType(String logType) {
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }
            return this;
        }

        /**
         * Set Log record value
         *
         * @param userFields user fields
         * @return Builder object
         */
        public Builder setUserFields(Map<String, Object> userFields) {
            // Merges into the builder's own map, so later calls overwrite keys that are already
            // present.
            if (userFields != null && !userFields.isEmpty()) {
                if (this.userFields == null) {
                    this.userFields = new HashMap<>();
                }
                this.userFields.putAll(userFields);
            }
            return this;
        }

        /**
         * Set Transaction Id
         *
         * @param transactionId Log transaction id
         * @return Builder
         */
        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }
            return this;
        }

        /**
         * Create a new Log record instance
         *
         * @return A Log instance
         */
        public LogRecord build() {
            Preconditions.checkNotEmpty(logType, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(level, "Log level cannot be null.");
            Preconditions.checkNotNull(body, "Log message cannot be null.");
            String id = transactionId != null ? transactionId : UUID.randomUUID().toString();
            Preconditions.checkNotEmpty(id, "Log transaction id cannot be null or empty.");
            // Each record gets its own copy of the builder's userFields map.
            return new LogRecord(logType, level, body, id, userFields != null ? new HashMap<>(userFields) : null);
        }

    }

    /**
     * Set the default field for the log record
     *
     * @param logType       Log Type
     * @param logLevel      Log Level
     * @param body          Log message
     * @param transactionId Log transactionId
     * @param userFields    User's Custom Log
     */
    protected LogRecord(String logType, LogLevel logLevel, String body, String transactionId, Map<String, Object> userFields) {
        // createTime is taken here, when the record is built, not when the builder was created.
        this.fields = new HashMap<>();
        // Set log type (default = NORMAL)
        this.fields.put("logType", logType);
        // Set log level (default = NONE)
        this.fields.put("logLevel", logLevel.getName());
        // Set log message (default = "")
        this.fields.put("body", body);

        // Set fill log create time
        this.fields.put("createTime", System.currentTimeMillis());

        // set log transaction id
        this.fields.put("transactionID", transactionId);

        // Stored by reference, not copied.
        this.userFields = userFields;
    }

    /**
     * Copies the specified log record.
     * @param logRecord Log record
     */
    protected LogRecord(LogRecord logRecord) {
        // Shallow copy: the maps are new but their values are shared. userFields stays null when
        // the source has none.
        fields = new HashMap<>(logRecord.fields);
        if (logRecord.userFields != null) {
            this.userFields = new HashMap<>(logRecord.userFields);
        }
    }

    /**
     * Get builder to create Log instance
     *
     * @return Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Get the default fields of the log
     *
     * @return log fields
     */
    public Map<String, Object> getFields() {
        // Returns the live map, so changes to it change this record.
        return fields;
    }

    /**
     * Get the create time
     *
     * @return create time, the number of milliseconds from the epoch
     */
    public long getCreateTime() {
        Long createTime = (Long) fields.get("createTime");
        return createTime;
    }

    /**
     * Get the log level
     *
     * @return LogLevel
     */
    public LogLevel getLogLevel() {
        String logLevel = (String) fields.get("logLevel");
        // The name is stored via getName(), so it parses back to the same level unless putField
        // has replaced "logLevel".
        return LogLevel.valueOf(logLevel);
    }

    /**
     * Get the log message
     *
     * @return log message, null if not exists
     */
    public String getBody() {
        return (String) fields.get("body");
    }

    /**
     * Get the log type
     *
     * @return log type
     */
    public String getLogType() {
        return (String) fields.get("logType");
    }

    /**
     * Get the log transaction id
     *
     * @return log transaction id
     */
    public String getTransactionId() {
        return (String) fields.get("transactionID");
    }

    /**
     * Get the additional user fields of the log message
     *
     * @return User fields
     */
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * Add the default field to log
     *
     * @param key   Name
     * @param value values
     */
    public void putField(String key, Object value) {
        // This can overwrite built-in keys such as "logLevel" or "createTime", and their getters
        // then read the new value.
        this.fields.put(key, value);
    }

    /**
     * Add user field to log
     *
     * @param userFields user's additional metadata
     */
    public void putUserFields(Map<String, Object> userFields) {
        // Null or empty maps are ignored. The map is created on first use, and existing keys are
        // overwritten.
        if (userFields != null && !userFields.isEmpty()) {
            if (this.userFields == null) {
                this.userFields = new HashMap<>();
            }
            this.userFields.putAll(userFields);
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject user = null;

            if (userFields != null) {
                user = new JsonConverter(userFields).toJsonObject();
            }

            // userFields are nested under one key beside the built-in fields. If JSONException
            // occurs, Object.toString() is returned instead.
            return new JSONObject(fields)
                    .putOpt("userFields", user)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
