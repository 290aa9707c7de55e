/*
 * Wraps the logger that LoggerManager keeps for a client's app key, creating that logger on first
 * use, and turns each call into a record of type IAP with structured fields. Every level method
 * does nothing when no logger could be made. The fields map is built in one fixed order: scope,
 * operation, user id, error code and message, then the task context's fields.
 */
package com.cynovio.android.iap.google.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.android.logger.LoggerManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the Google tasks' records through the logger of the client's app key, made on first use.
 */
public final class GoogleIapLogger {
    /**
     * Type tag passed with every record.
     */
    private static final String LOG_TYPE = "IAP";
    @Nullable
    private final Logger logger;

    private GoogleIapLogger(@Nullable Logger logger) {
        this.logger = logger;
    }

    /**
     * The logger is null when it could not be made (its address is not valid); then nothing is sent.
     */
    @NonNull
    public static synchronized GoogleIapLogger create(@NonNull GoogleIapClient client) {
        // Synchronized on the class so that two services with the same app key cannot both find no
        // logger and each create one.
        LoggerManager manager = LoggerManager.getInstance();
        String appKey = client.getAppKey();
        return new GoogleIapLogger(manager.hasLogger(appKey) ? manager.getLogger(appKey)
                : manager.createLogger(client.getContext(), new LoggerConfig.ConfigBuilder()
                        .setAppKey(appKey).setServiceZone(client.getServiceZone()).build()));
    }

    public void debug(@NonNull String scope, @NonNull String operation, @Nullable String message,
                      @Nullable GoogleUserInfo user) {
        if (logger != null) {
            // String.valueOf turns a null message into the text "null", which is how debug accepts
            // a null message where the other levels do not.
            logger.debug(LOG_TYPE, String.valueOf(message), fields(scope, operation, user, null, null));
        }
    }

    public void info(@NonNull String scope, @NonNull String operation, @NonNull String message,
                     @Nullable GoogleUserInfo user, @Nullable GoogleTaskContext context) {
        if (logger != null) {
            logger.info(LOG_TYPE, message, fields(scope, operation, user, null, context));
        }
    }

    public void warn(@NonNull String scope, @NonNull String operation, @NonNull String message,
                     @Nullable GoogleUserInfo user, @NonNull IapException e) {
        if (logger != null) {
            logger.warn(LOG_TYPE, message, fields(scope, operation, user, e, null));
        }
    }

    public void error(@NonNull String scope, @NonNull String operation, @NonNull String message,
                      @Nullable GoogleUserInfo user, @NonNull IapException e, @NonNull GoogleTaskContext context) {
        if (logger != null) {
            logger.error(LOG_TYPE, message, fields(scope, operation, user, e, context));
        }
    }

    /**
     * LinkedHashMap keeps insertion order. A user whose id is null still adds a userId entry with
     * a null value. Context fields are added last, so a context key equal to an earlier key
     * replaces that key's value.
     */
    private static Map<String, Object> fields(String scope, String operation, @Nullable GoogleUserInfo user,
                                              @Nullable IapException e, @Nullable GoogleTaskContext context) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("scope", scope);
        fields.put("operation", operation);
        if (user != null) {
            fields.put("userId", user.getUserId());
        }
        if (e != null) {
            fields.put("errorCode", e.getResult().getCode());
            fields.put("errorMessage", e.getResult().getMessage());
        }
        if (context != null) {
            fields.putAll(context.getFields());
        }
        return fields;
    }
}
