/*
 * Buffers single log records and, on one worker thread, gathers whatever is waiting into a batch,
 * enriches it, filters it and hands the results to one consumer. Any thread may enqueue; the
 * worker starts with start() and stops once interrupted with an empty buffer.
 */
package com.cynovio.android.logger;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

class LogQueue {
    interface BatchConsumer {
        void onBatch(List<LogData> batch);

        void onFiltered(List<LogData> dataList, LogFilter filter);
    }

    private class WorkerThread extends Thread {
        private List<LogData> takeBatch() throws InterruptedException {
            List<LogData> batch = new ArrayList<>();

            // Blocks for the first record, then takes every record already buffered without
            // waiting, so a batch holds one record or more.
            do {
                batch.add(buffer.take());
            } while (!buffer.isEmpty());

            return batch;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() || !buffer.isEmpty()) {
                try {
                    List<LogData> batch = takeBatch();

                    // Each enricher covers the whole batch before the next, in the order added; it
                    // reads a copy and its map is merged into the original, so later enrichers see
                    // earlier fields.
                    for (Enrichment.Enricher enricher : enrichers) {
                        for (LogData data : batch) {
                            data.putAll(enricher.enrich(new LogData(data)));
                        }
                    }

                    List<LogData> rest = new ArrayList<>(batch);
                    for (LogFilter filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        List<LogData> filterBatch = new ArrayList<>();
                        for (LogData data : rest) {
                            // A result of 1 removes the record; any other value keeps it. Each
                            // enabled filter sees only records earlier filters kept, and its
                            // removals go out as their own batch.
                            int r = filter.evaluate(new LogData(data));
                            if (1 == r) {
                                filterBatch.add(data);
                            }
                        }

                        if (filterBatch.size() > 0) {
                            rest.removeAll(filterBatch);
                            dispatchFiltered(filterBatch, filter);
                        }
                    }

                    if (rest.size() > 0) {
                        dispatchBatch(rest);
                    }

                    // Pauses 10 ms between rounds, so records arriving meanwhile join the next
                    // batch.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the loop condition can end the worker once
                    // the buffer is empty.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Holds at most 2048 records; enqueue returns false beyond that.
     */
    private final BlockingQueue<LogData> buffer = new LinkedBlockingDeque<>(2048);
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private final List<Enrichment.Enricher> enrichers = new CopyOnWriteArrayList<>();

    private BatchConsumer consumer;
    private WorkerThread worker;

    private void dispatchBatch(List<LogData> batch) {
        BatchConsumer c = consumer;
        if (null != c) {
            c.onBatch(batch);
        }
    }

    private void dispatchFiltered(List<LogData> batch, LogFilter filter) {
        BatchConsumer c = consumer;
        if (null != c) {
            c.onFiltered(batch, filter);
        }
    }

    private void startWorker() {
        synchronized (this) {
            if (null == worker) {
                worker = new WorkerThread();
                worker.start();
            }
        }
    }

    void start() {
        startWorker();
    }

    void addFilter(LogFilter filter) {
        filters.add(filter);
    }

    void setConsumer(BatchConsumer consumer) {
        this.consumer = consumer;
    }

    void addEnricher(Enrichment.Enricher enricher) {
        enrichers.add(enricher);
    }

    boolean enqueue(LogData data) {
        return buffer.offer(data);
    }

}
