package com.cynovio.android.iap.mobill;

/**
 * The server's trace of a failed call, attached as the cause of a {@link MobillException}.
 */
public class MobillTraceException extends Exception {
    private final String traceId;

    public MobillTraceException(String traceId, String traceMessage) {
        super("[" + traceId + "] " + traceMessage);
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }
}
