/*
 * Connects a record queue to a sender and turns their list-level results into per-record listener
 * events. Records go from log() into LogQueue, whose worker fills default fields, runs the filters
 * and hands each surviving batch to LogSender through SenderBridge, while filtered batches come
 * back as onFiltered events. All listener events run on one single-thread executor, so they arrive
 * in the order posted and never on the queue or sender threads. Nothing is drained or sent until
 * start() runs.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.ApiUrlFactory;
import com.cynovio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogPipeline {
    /**
     * Per-record callbacks for the single listener set with setEventListener, each called on the
     * pipeline's executor thread.
     */
    interface PipelineEventListener {
        void onSuccess(LogData data);

        void onFailure(LogData data, Exception exception);

        void onFiltered(LogData data, LogFilter logFilter);

        void onSaved(LogData data);
    }

    /**
     * Splits the sender's list callbacks into per-record events. The sender's onSaved (the
     * collector took the records) is reported to listeners as onSuccess, and its onSent (the batch
     * is kept for a later send) as onSaved.
     */
    private class SenderEventBridge implements LogSender.SenderListener {
        @Override
        public void onSaved(List<LogData> dataList) {
            notifySuccess(dataList);
        }

        @Override
        public void onFailure(List<LogData> dataList, Exception e) {
            notifyFailure(dataList, e);
        }

        @Override
        public void onSent(List<LogData> dataList) {
            notifySaved(dataList);
        }
    }

    private class SenderBridge implements LogQueue.BatchConsumer {
        @Override
        public void onBatch(List<LogData> batch) {
            try {
                // put blocks while the sender already holds 2048 batches, which stalls the queue
                // worker; an interrupt during that wait reports the whole batch as failed.
                sender.enqueue(batch);
            } catch (InterruptedException e) {
                notifyFailure(batch, e);
            }
        }

        @Override
        public void onFiltered(List<LogData> batch, LogFilter logFilter) {
            notifyFiltered(batch, logFilter);
        }
    }

    /**
     * Fills only the fields a record lacks, so caller-set values stay. It is the first enricher
     * added to a new queue, so it runs before any added later.
     */
    private class DefaultFieldsEnricher implements Enrichment.Enricher {

        @Override
        public Map<String, Object> enrich(LogData logData) {
            Map<String, Object> map = new HashMap<>();

            if (logData.getProjectName() == null) {
                map.put("projectName", appName);
            }

            if (logData.getProjectVersion() == null) {
                map.put("projectVersion", appVersion);
            }

            if (logData.getLogType() == null) {
                map.put("logType", "DEFAULT");
            }

            // logVersion 설정
            if (logData.getLogVersion() == null) {
                map.put("logVersion", config.getLogVersion());
            }

            if (logData.getLogSource() == null) {
                map.put("logSource", "cynovio-sdk");
            }

            // createTime 설정
            if (logData.getCreateTime() == 0) {
                map.put("createTime", System.currentTimeMillis());
            }

            // transactionID 설정
            if (logData.getTransactionId() == null) {
                map.put("transactionID", UUID.randomUUID().toString());
            }

            return map;
        }
    }

    private final LogSchema config;
    private final String appName;
    private final String appVersion;

    private final LogQueue queue;
    @NonNull
    private final LogSender sender;

    private final ExecutorService executor;

    /**
     * Read when each event task runs, so events whose task runs while it is null are dropped.
     */
    private PipelineEventListener eventListener;

    private LogPipeline(@NonNull LogSchema config, String appName, String appVersion, @NonNull LogQueue receiverQueue, @NonNull LogSender sender) {

        this.config = config;
        this.appName = appName;
        this.appVersion = appVersion;
        queue = receiverQueue;

        queue.setConsumer(new SenderBridge());
        queue.addEnricher(new DefaultFieldsEnricher());

        this.sender = sender;
        this.sender.setListener(new SenderEventBridge());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Posts one task that calls onSuccess once per record; an empty list posts a task that calls
     * nothing.
     */
    private void notifySuccess(final List<LogData> dataList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : dataList) {
                    if (eventListener != null) {
                        eventListener.onSuccess(data);
                    }
                }
            }
        });
    }

    private void notifyFiltered(final List<LogData> dataList, final LogFilter logFilter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : dataList) {
                    if (eventListener != null) {
                        eventListener.onFiltered(data, logFilter);
                    }
                }
            }
        });
    }

    private void notifyFailure(final List<LogData> dataList, final Exception exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : dataList) {
                    if (eventListener != null) {
                        eventListener.onFailure(data, exception);
                    }
                }
            }

        });
    }

    private void notifySaved(final List<LogData> dataList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : dataList) {
                    if (eventListener != null) {
                        eventListener.onSaved(data);
                    }
                }
            }
        });

    }

    /**
     * Records logged before this wait in the queue buffer; each worker thread is created only
     * once.
     */
    public void start() {
        queue.start();
        sender.start();
    }

    public void log(@NonNull LogData data) {
        // offer fails without blocking when 2048 records are waiting, and the record is then
        // dropped with no listener event.
        if (!queue.enqueue(data)) {
            InternalLog.log("CoreLogger", "Receiver queue is full.");
        }
    }

    public void addFilter(@NonNull LogFilter filter) {
        queue.addFilter(filter);
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setEventListener(PipelineEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void addEnricher(Enrichment.Enricher enricher) {
        queue.addEnricher(enricher);
    }

    /**
     * Builds the endpoint from app key, zone and schema; a malformed URL fails construction before
     * any thread starts.
     */
    public LogPipeline(@NonNull Context applicationContext, @NonNull String appKey, @NonNull ServiceZone zone, @NonNull LogSchema config, String appName, String appVersion) throws MalformedURLException {
        this(config,
                appName,
                appVersion,
                new LogQueue(),
                new LogSender(applicationContext, ApiUrlFactory.createUrl(appKey, zone, config), appName));
    }

    /**
     * Same wiring, with the endpoint built from the app key and schema and no zone.
     */
    public LogPipeline(@NonNull Context applicationContext, @NonNull String appKey, @NonNull LogSchema config, String appName, String appVersion) throws MalformedURLException {
        this(config,
                appName,
                appVersion,
                new LogQueue(),
                new LogSender(applicationContext, ApiUrlFactory.createDefaultUrl(appKey, config), appName));
    }
}
