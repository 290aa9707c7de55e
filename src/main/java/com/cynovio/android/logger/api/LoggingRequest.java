/*
 * Turns a batch into the single POST the client sends: the collector URL, plus a body holding one
 * JSON object for each LogData, in the batch's order.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/**
 * One batch for the collector: its address and the records as a JSON array.
 */
public final class LoggingRequest {
    private final URL url;
    private final String body;

    private LoggingRequest(URL url, String body) {
        this.url = url;
        this.body = body;
    }

    public static LoggingRequestBuilder newBuilder(URL url) {
        return new LoggingRequestBuilder(url);
    }

    URL getUrl() {
        return url;
    }

    String getBody() {
        return body;
    }

    public static final class LoggingRequestBuilder {
        private final URL url;
        /**
         * If setLogBatch is never called, build uses this new LogBatch instead.
         */
        private LogBatch batch = new LogBatch();

        private LoggingRequestBuilder(URL url) {
            this.url = url;
        }

        public LoggingRequestBuilder setLogBatch(LogBatch batch) {
            this.batch = batch;
            return this;
        }

        public LoggingRequest build() {
            JSONArray records = new JSONArray();
            for (LogData data : batch) {
                // Each LogData is turned into a JSONObject from its map entries.
                records.put(new JSONObject(data));
            }
            // The body is a JSON array string; a batch of two records gives "[{...},{...}]".
            return new LoggingRequest(url, records.toString());
        }
    }
}
