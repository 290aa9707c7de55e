/*
 * Sits between a logger and its LogPipeline. log merges the global attributes and the record's own
 * fields into a LogData, remembers the record under its transaction id, and hands the data to the
 * pipeline. The pipeline reports each outcome to the inner Bridge, which looks up the remembered
 * record and fans it out to every LogEventListener. Both observer and listener lists are
 * copy-on-write, so they can be added to while other threads iterate them. The pipeline must be
 * wired to the bridge before it starts.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logging.LogEnricher;
import com.cynovio.android.logging.LogObserver;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One app key's logging: turns records into pipeline data with the global attributes, and hands the
 * pipeline's per-record outcomes back to the listeners as the records that were logged. Records are
 * matched to outcomes by their transaction id; data kept by an earlier run comes back as a record
 * made from it. A disabled core drops every record.
 */
class CynoVioLoggerCore {
    /**
     * This is null for a disabled core. Every method that uses the pipeline checks it first, so a
     * disabled core does nothing.
     */
    private final LogPipeline pipeline;
    private final Map<String, Object> globalAttributes = new ConcurrentHashMap<>();
    /**
     * Holds the records sent to the pipeline whose final outcome has not yet come back, keyed by
     * transaction id. Entries are added in log and removed by the Bridge.
     */
    private final Map<String, LogRecord> pending = new ConcurrentHashMap<>();
    private final List<LogObserver> observers = new CopyOnWriteArrayList<>();
    private final List<LogEventListener> listeners = new CopyOnWriteArrayList<>();

    CynoVioLoggerCore(Context context, String appKey, ServiceZone zone, boolean enabled) {
        // A disabled core never builds a pipeline, so it opens no storage and makes no network
        // connection.
        this(enabled ? newPipeline(context, appKey, zone) : null);
    }

    CynoVioLoggerCore(@Nullable LogPipeline pipeline) {
        this.pipeline = pipeline;
        if (pipeline != null) {
            // The bridge is set before start, so every outcome the pipeline reports once it runs
            // reaches the listeners.
            pipeline.setEventListener(new Bridge());
            pipeline.start();
        }
    }

    private static LogPipeline newPipeline(Context context, String appKey, ServiceZone zone) {
        try {
            return createPipeline(context, appKey, zone);
        } catch (MalformedURLException e) {
            // A malformed collector address is turned into an unchecked exception, so the
            // enabled-flag constructor declares no checked exception.
            throw new IllegalArgumentException("Invalid collector address for " + appKey, e);
        }
    }

    /**
     * The app key names the batches kept for a later send and stands as the project name of each
     * record; the app's version is the project version.
     */
    static LogPipeline createPipeline(Context context, String appKey, ServiceZone zone) throws MalformedURLException {
        // The pipeline keeps the application context, not the passed one, so it can outlive the
        // caller's context.
        Context app = context.getApplicationContext();
        String version = null;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If package info cannot be found, the failure is only logged and the version passed
            // on stays null.
            InternalLog.log("CynoVioLoggerCore", "No package info: " + e);
        }
        return new LogPipeline(app, appKey, zone, LogSchema.V2, appKey, version);
    }

    void log(@NonNull LogRecord record) {
        // On a disabled core, observers are not called either.
        if (pipeline == null) {
            return;
        }
        for (LogObserver observer : observers) {
            observer.onLog(record);
        }
        LogData data = new LogData();
        // Attributes are merged in order: global, then record fields, then user fields, and later
        // ones win. For example, a global "env"="a" and a user field "env"="b" give "b".
        data.putAll(globalAttributes);
        data.putAll(record.getFields());
        if (record.getUserFields() != null) {
            data.putAll(record.getUserFields());
        }
        // The record is registered before the pipeline sees the data, so the Bridge can find it
        // even if the pipeline reports an outcome at once.
        pending.put(record.getTransactionId(), record);
        pipeline.log(data);
    }

    void logError(@Nullable String message, @Nullable Throwable throwable, @Nullable Map<String, Object> extraData) {
        LogRecord record = LogRecord.builder()
                .setLevel(LogLevel.ERROR)
                .setBody(message != null ? message : String.valueOf(throwable))
                .setUserFields(extraData)
                .build();
        if (throwable != null) {
            // The stack trace is stored as a plain field named "exception" and is sent along with
            // the other fields.
            record.putField("exception", Log.getStackTraceString(throwable));
        }
        log(record);
    }

    void addLogObserver(LogObserver observer) {
        observers.add(observer);
    }

    void addLogEnricher(final LogEnricher enricher) {
        if (pipeline != null) {
            pipeline.addEnricher(new Enrichment.Enricher() {
                @Override
                public Map<String, Object> enrich(LogData copy) {
                    Map<String, Object> attributes = enricher.getAttributes();
                    // A null result from the app's enricher becomes an empty map, so the pipeline
                    // always receives a map and never null. The record copy it is given is not
                    // passed on.
                    return attributes != null ? attributes : Collections.<String, Object>emptyMap();
                }
            });
        }
    }

    void addLogEventListener(LogEventListener listener) {
        listeners.add(listener);
    }

    void setGlobalAttribute(String key, @Nullable Object value) {
        // A null value removes the key instead of storing it, because ConcurrentHashMap does not
        // accept null values.
        if (value == null) {
            globalAttributes.remove(key);
        } else {
            globalAttributes.put(key, value);
        }
    }

    /**
     * The record logged in this run; for data of a batch an earlier run kept, a record made from
     * that data (its level, body and fields).
     */
    private static LogRecord recordOf(@Nullable LogRecord record, LogData data) {
        if (record != null) {
            return record;
        }
        LogRecord kept = LogRecord.builder().build();
        kept.getFields().putAll(data);
        return kept;
    }

    private class Bridge implements LogPipeline.PipelineEventListener {
        @Override
        public void onSuccess(LogData data) {
            // Success, failure and filtering are final outcomes, so the record is removed from
            // pending and the map does not keep growing.
            LogRecord record = recordOf(pending.remove(data.getTransactionId()), data);
            for (LogEventListener listener : listeners) {
                listener.onSuccess(record);
            }
        }

        @Override
        public void onFailure(LogData data, Exception exception) {
            LogRecord record = recordOf(pending.remove(data.getTransactionId()), data);
            for (LogEventListener listener : listeners) {
                listener.onFailure(record, exception);
            }
        }

        @Override
        public void onFiltered(LogData data, LogFilter logFilter) {
            LogRecord record = recordOf(pending.remove(data.getTransactionId()), data);
            for (LogEventListener listener : listeners) {
                listener.onFiltered(record, logFilter);
            }
        }

        @Override
        public void onSaved(LogData data) {
            // A saved record is only read, not removed, so the later outcome in the same run can
            // still find and return the original record.
            LogRecord record = recordOf(pending.get(data.getTransactionId()), data);
            for (LogEventListener listener : listeners) {
                listener.onSaved(record);
            }
        }
    }
}
