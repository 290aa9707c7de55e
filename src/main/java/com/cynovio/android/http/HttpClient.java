/*
 * Sends one HttpRequest over HttpURLConnection and returns the reply as an HttpResponse. execute
 * copies the method, timeouts and headers onto the connection, writes a non-null body as UTF-8
 * JSON, then chooses the normal or error stream by status and hands it to read, which drains it
 * into a string. The connection is disconnected in finally, on success and on failure alike.
 */
package com.cynovio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} with HttpURLConnection and reads the whole answer, error bodies included.
 */
public final class HttpClient {
    private HttpClient() {
    }

    /**
     * The type must be HttpResponse or a supertype of it, because the response built below is cast
     * to it; any other class throws ClassCastException.
     */
    public static <R> R execute(HttpRequest request, Class<R> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the request's own headers, so it replaces any Content-Type those
                // headers carried.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, so the body of a 404 still reaches the
            // caller; a 302 reads the normal stream.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return type.cast(new HttpResponse(code, connection.getResponseMessage(), read(in)));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that case yields an empty
        // string.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
