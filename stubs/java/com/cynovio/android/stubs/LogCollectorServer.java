/* Stand-in for the maker's log collector (a server that cannot be had here); the class comment says what it does. */
package com.cynovio.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's log collector: HTTP on 127.0.0.1. It takes POST /{version}/{appKey}/logs
 * with a JSON array of records, keeps each record, and answers one item a record: taken when the
 * record has a transactionID and a non-empty body, refused with code 400 otherwise. Stopped and
 * started again, it listens on the same port.
 */
public final class LogCollectorServer {
    private final List<JSONObject> records = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private int port;

    /**
     * @return the base address, for the setting "cynovio.logger.url"
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /**
     * Every record taken so far, in arrival order.
     */
    public List<JSONObject> getRecords() {
        return records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 4 || !"logs".equals(path[3])) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONArray batch = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray items = new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                JSONObject record = batch.getJSONObject(i);
                boolean taken = record.has("transactionID") && !record.optString("body").isEmpty();
                if (taken) {
                    records.add(record);
                }
                items.put(new JSONObject()
                        .put("transactionID", record.optString("transactionID"))
                        .put("isSuccessful", taken)
                        .put("code", taken ? 0 : 400)
                        .put("message", taken ? "OK" : "transactionID and a body are required"));
            }
            answer.put("isSuccessful", true).put("code", 0).put("message", "OK").put("items", items);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
