/*
 * Sends batches of log records to one endpoint on a worker thread and keeps batches in LogStorage
 * between rounds. enqueue wraps each list in a new LogBatch; the worker takes one batch at a time,
 * sends it if non-empty, then either commits it to storage or saves it, reports the outcome to the
 * listener, and re-queues one batch loaded from storage. A network-connected event calls flush,
 * which queues an empty batch so a storage round runs even with no new records. Nothing is sent
 * before start().
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.api.LoggingClient;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingRequest;
import com.cynovio.android.logger.api.LoggingResponse;
import com.cynovio.android.logger.api.ResponseItem;
import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.network.NetworkChangeListener;
import com.cynovio.android.network.NetworkMonitor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class LogSender {
    /**
     * onSaved carries records the server accepted, onSent batches committed to storage, onFailure
     * records or batches that failed with the given exception.
     */
    interface SenderListener {
        void onSaved(List<LogData> dataList);

        void onFailure(List<LogData> dataList, Exception exception);

        void onSent(List<LogData> dataList);
    }

    /**
     * Sends one batch at a time. Any outcome other than a code 1 or 2 error settles the batch (drops
     * a kept copy), reports it, re-queues one kept batch and pauses.
     */
    private class SenderWorker extends Thread {
        /**
         * Private and never notified, so wait(10) acts as a 10 ms pause.
         */
        private final Object lock = new Object();

        private void handleResponse(LoggingResponse response, LogBatch batch) {
            if (response.isSuccessful()) {
                // Indexes the batch by transaction id for matching; two records with the same id
                // keep only the later one.
                Map<String, LogData> recordMap = new HashMap<>();
                for (LogData record : batch) {
                    recordMap.put(record.getTransactionId(), record);
                }

                List<ResponseItem> itemList = response.getItems();
                // A successful response with no item list ends here with no callback for any
                // record.
                if (itemList == null) {
                    return;
                }

                List<LogData> saved = new ArrayList<>();
                for (ResponseItem item : itemList) {
                    String transactionId = item.getString("transactionID");
                    // Items with no id, or with an id not in this batch, are skipped, so their
                    // records get no per-record callback.
                    if (TextUtils.isEmpty(transactionId)) {
                        continue;
                    }

                    LogData record = recordMap.get(transactionId);
                    if (record == null) {
                        continue;
                    }

                    if (item.isSuccessful()) {
                        saved.add(record);
                    } else {
                        notifyFailure(Collections.singletonList(record), new LoggingException(item.getCode(), item.getMessage()));
                    }
                }
                // Called even when empty, e.g. when every item failed; the listener then gets an
                // empty list.
                notifySaved(saved);
            } else {
                // A rejected request fails every record in the batch with the response's code and
                // message.
                notifyFailure(batch, new LoggingException(response.getCode(), response.getMessage()));
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks until a batch is queued; an interrupt here or during the pause ends
                    // the worker for good.
                    final LogBatch batch = batches.take();
                    boolean sent = false;
                    LoggingResponse response = null;
                    LoggingException exception = null;

                    try {
                        // An empty batch, from flush, is not sent. Response and exception stay
                        // null, so it only triggers save and the reload of a kept batch.
                        if (!batch.isEmpty()) {
                            response = sendRequest(batch);
                        }
                    } catch (LoggingException e) {
                        exception = e;
                        final int code = e.getErrorCode().getCode();
                        // Error codes 1 and 2 are not reported as failures; the batch goes to commitBatch() instead.
                        if ((code == 1) ||
                                (code == 2)) {
                            sent = true;
                        }
                    }

                    if (sent) {
                        commitBatch(batch);
                        // After a code 1 or 2 result, every other queued batch is committed to
                        // storage without being sent.
                        drainPending();
                    } else {
                        // Every other outcome, including a successful response, settles the batch
                        // before it is reported.
                        saveBatch(batch);
                        if (response != null) {
                            handleResponse(response, batch);
                        }
                        if (exception != null) {
                            notifyFailure(batch, exception);
                        }
                        // Re-queues at most one kept batch per round. offer drops it if 2048
                        // batches are already queued.
                        loadPendingBatch();
                        synchronized (lock) {
                            lock.wait(10);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Holds at most 2048 batches; enqueue blocks when full, while flush and loadPendingBatch use
     * offer and lose their batch.
     */
    private final BlockingQueue<LogBatch> batches;
    private final Context appContext;
    private final URL endpoint;
    private final String appName;

    private SenderListener listener;

    private SenderWorker worker;

    /**
     * Storage errors are printed and otherwise ignored, so the round still reports the outcome.
     */
    private void saveBatch(LogBatch batch) throws InterruptedException {
        try {
            LogStorage.getInstance().save(appContext, appName, batch);
        } catch (LogStorageException exception) {
            exception.printStackTrace();
        }
    }

    private void notifySent(List<LogData> batch) {
        SenderListener l = listener;
        if (null != l) {
            l.onSent(batch);
        }
    }

    private void notifyFailure(List<LogData> dataList, Exception exception) {
        SenderListener l = listener;
        if (null != l) {
            l.onFailure(dataList, exception);
        }
    }

    /**
     * Returns null when loading throws; otherwise whatever LogStorage returns, and
     * loadPendingBatch skips a null.
     */
    private LogBatch loadBatch() throws InterruptedException {
        try {
            return LogStorage.getInstance().load(appContext, appName);
        } catch (LogStorageException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private void commitBatch(LogBatch batch) throws InterruptedException {
        // Empty batches, such as flush's, are neither committed nor reported.
        if (batch.isEmpty()) {
            return;
        }

        try {
            LogStorage.getInstance().commit(appContext, appName, batch);
            // The listener hears of the commit only after storage accepts it; a storage error
            // reports the batch as failed instead.
            notifySent(batch);
        } catch (LogStorageException exception) {
            notifyFailure(batch, exception);
        }
    }

    private void notifySaved(List<LogData> dataList) {
        SenderListener l = listener;
        if (null != l) {
            l.onSaved(dataList);
        }
    }

    private LoggingResponse sendRequest(LogBatch batch) throws LoggingException, InterruptedException {
        // Gives every record the same send time just before the request is built.
        batch.setSendTime(System.currentTimeMillis());

        LoggingRequest.LoggingRequestBuilder builder = LoggingRequest.newBuilder(endpoint);
        builder.setLogBatch(batch);
        LoggingRequest request = builder.build();
        return LoggingClient.getInstance().execute(request);
    }

    private void loadPendingBatch() throws InterruptedException {
        LogBatch batch = loadBatch();
        if (null != batch) {
            batches.offer(batch);
        }
    }

    private void registerNetworkCallback() {
        synchronized (this) {
            NetworkMonitor.register(appContext, new NetworkChangeListener() {
                @Override
                public void onNetworkChanged(NetworkInfo networkInfo) {
                    // A null NetworkInfo counts as disconnected; only a connected state triggers a
                    // flush.
                    boolean connected = networkInfo != null && networkInfo.isConnected();

                    if (connected) {
                        flush();
                    }
                }
            });
        }
    }

    // will be called in another thread
    private void drainPending() throws InterruptedException {
        // Uses poll rather than take, so the drain stops instead of blocking once the queue is
        // empty.
        while (!batches.isEmpty()) {
            LogBatch batch = batches.poll();
            if (batch != null) {
                commitBatch(batch);
            }
        }
    }

    private void startWorker() {
        synchronized (this) {
            if (worker == null) {
                worker = new SenderWorker();
                worker.start();
            }
        }
    }

    LogSender(@NonNull Context context, @NonNull URL endpoint, String appName) {
        // Keeps the application context rather than the context passed in.
        appContext = context.getApplicationContext();
        this.endpoint = endpoint;
        this.appName = appName;
        batches = new LinkedBlockingDeque<>(2048);
    }

    void flush() {
        // Queues the empty batch only when nothing is waiting, so repeated network events don't
        // pile up empty batches.
        if (!batches.isEmpty()) {
            return;
        }

        batches.offer(new LogBatch());
    }

    void setListener(SenderListener listener) {
        this.listener = listener;
    }

    void enqueue(List<LogData> batch) throws InterruptedException {
        // Copies the list into a new batch with a fresh id.
        batches.put(new LogBatch(batch));
    }

    void start() {
        // The worker runs before the network listener is registered, so a flush it triggers is
        // taken by a live worker.
        startWorker();
        registerNetworkCallback();
    }
}
