/*
 * Sends one batch as a blocking POST. A 2xx answer is parsed into a LoggingResponse. Any other
 * status gives an unsuccessful response with the HTTP status and reason. Connection, I/O and JSON
 * failures become a LoggingException with codes 1, 2 and 3. A single shared instance serves all
 * callers without keeping state; each call opens and closes its own connection.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.logger.InternalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a batch to the collector and reads its answer. The collector answers
 * {"isSuccessful", "code", "message", "items": [{"transactionID", "isSuccessful", "code", "message"}]}.
 */
public final class LoggingClient {
    private static final String TAG = "LoggingClient";
    private static final LoggingClient INSTANCE = new LoggingClient();

    private LoggingClient() {
    }

    public static LoggingClient getInstance() {
        return INSTANCE;
    }

    public LoggingResponse execute(LoggingRequest request) throws LoggingException {
        if (ApiSettings.isDebugMode()) {
            InternalLog.log(TAG, "POST " + request.getUrl() + " " + request.getBody());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setRequestMethod("POST");
            // Both timeouts are 10 seconds, so a collector that stalls makes the send fail with an
            // IOException instead of blocking without limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // HttpURLConnection serves the body of a 4xx or 5xx answer from the error stream,
            // which may be null. That case is read as an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (ApiSettings.isDebugMode()) {
                InternalLog.log(TAG, status + " " + body);
            }
            if (status / 100 != 2) {
                // A non-2xx status, for example 503, gives an unsuccessful response with code 503,
                // the reason phrase and no items. The body is then only used in the debug log.
                return new LoggingResponse(false, status, connection.getResponseMessage(), null);
            }
            return parse(new JSONObject(body));
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            // These exceptions are subclasses of IOException, so they must be caught before the
            // general I/O case to be reported as NOT_CONNECTED.
            throw new LoggingException(LoggingException.NOT_CONNECTED, e.toString());
        } catch (IOException e) {
            throw new LoggingException(LoggingException.IO_FAILURE, e.toString());
        } catch (JSONException e) {
            // This is reached when a 2xx body is not a JSON object or has no isSuccessful field.
            throw new LoggingException(LoggingException.INVALID_RESPONSE, e.toString());
        } finally {
            if (connection != null) {
                // The connection is released on every path: success, a non-2xx status and each
                // exception.
                connection.disconnect();
            }
        }
    }

    private static LoggingResponse parse(JSONObject json) throws JSONException {
        List<ResponseItem> items = null;
        // items stays null when the answer has no "items" array. That is different from an empty
        // list, which comes from an empty array.
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(new ResponseItem(array.getJSONObject(i)));
            }
        }
        // A missing isSuccessful throws JSONException, while a missing code or message defaults to
        // 0 or "".
        return new LoggingResponse(json.getBoolean("isSuccessful"), json.optInt("code"),
                json.optString("message"), items);
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream, whether it came from the input or the error side.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The stream is copied in 4096-byte chunks until read returns -1, then decoded as
            // UTF-8.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
