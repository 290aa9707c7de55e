/*
 * Holds the log records sent or stored as one unit, each batch with its own id; the sender stamps
 * every record's send time just before a request.
 */
package com.cynovio.android.logger;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LogBatch extends AbstractList<LogData> {
    private final List<LogData> records;
    private final UUID batchId;

    private static final AtomicLong idCounter = new AtomicLong();

    private static UUID nextBatchId() {
        // The high bits are the creation time in milliseconds and the low bits a counter shared by
        // all batches, so two batches made in the same millisecond still get ids ending 0 and 1.
        return new UUID(System.currentTimeMillis(), idCounter.getAndIncrement());
    }

    public LogBatch() {
        this(new ArrayList<LogData>());
    }

    public LogBatch(List<LogData> records) {
        this(nextBatchId(), records);
    }

    public LogBatch(UUID batchId, List<LogData> records) {
        // Copies the list, so later changes to the caller's list don't reach the batch.
        this.records = new ArrayList<>(records);
        this.batchId = batchId;
    }

    public UUID getBatchId() {
        return batchId;
    }

    @Override
    public LogData get(int i) {
        return records.get(i);
    }

    public void setSendTime(long sendTime) {
        for (LogData data : records) {
            data.setSendTime(sendTime);
        }
    }

    @Override
    public boolean add(LogData logData) {
        return records.add(logData);
    }

    @Override
    public int size() {
        return records.size();
    }
}
