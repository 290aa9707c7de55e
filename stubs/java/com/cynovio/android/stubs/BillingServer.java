/* Stand-in for the billing (IAP) server (a server that cannot be had here); the class comment says what it does. */
package com.cynovio.android.stubs;

import com.cynovio.android.iap.mobill.SignatureUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the billing (IAP) server that MobillApiClient calls: a plain HTTP server on 127.0.0.1
 * for one app (app key and id). It refuses requests whose signature SignatureUtils does not give for
 * its app key, answers from what it was sent (the products it was given, the reservations it made,
 * the purchases it verified, the event logs), and verifies a store purchase only when a test's own
 * call to {@link #setPaid} has marked its token paid; it never pays anything itself.
 */
public final class BillingServer {
    private final HttpServer server;
    private final String appKey;
    private final String appId;
    private String countryCode = "ZZ";
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    private final Map<String, String> paidTokens = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final List<JSONObject> eventLogs = new ArrayList<>();
    private long sequence;

    private BillingServer(String appKey, String appId) throws IOException {
        this.appKey = appKey;
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BillingServer start(String appKey, String appId) throws IOException {
        return new BillingServer(appKey, appId);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public synchronized void addProduct(String productId, String productType, String productName) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("productSeq", String.valueOf(++sequence))
                .put("productName", productName).put("productType", productType).put("active", true));
    }

    /**
     * The store has been paid for this purchase token, buying this product.
     */
    public synchronized void setPaid(String purchaseToken, String productId) {
        paidTokens.put(purchaseToken, productId);
    }

    /**
     * The subscription bought with this purchase token has expired: its expiry time is past.
     */
    public synchronized void expire(String purchaseToken) throws JSONException {
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("purchaseToken").equals(purchaseToken)) {
                purchase.put("expiryTime", System.currentTimeMillis() - 1);
            }
        }
    }

    public synchronized List<JSONObject> getEventLogs() {
        return new ArrayList<>(eventLogs);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = read(exchange.getRequestBody());
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.contains("appId=")) {
                request.put("appId", query.replaceAll(".*appId=([^&]*).*", "$1"));
            }
            if (!isSigned(exchange, body)) {
                status = 401;
                answer = error(401, "Invalid signature");
            } else if (request.has("appId") && !appId.equals(request.getString("appId"))) {
                answer = error(1002, "Unknown app: " + request.getString("appId"));
            } else {
                answer = answer(exchange.getRequestMethod() + " " + path, request);
            }
        } catch (JSONException e) {
            answer = error(1001, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean isSigned(HttpExchange exchange, String body) {
        String signature = null;
        String requested = null;
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase();
            if (name.endsWith("-signature")) {
                signature = header.getValue().get(0);
            } else if (name.endsWith("-requested")) {
                requested = header.getValue().get(0);
            }
        }
        try {
            return signature != null && requested != null && signature.equals(SignatureUtils.sign(appKey,
                    exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    body.isEmpty() ? null : body, Long.parseLong(requested)));
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject answer(String call, JSONObject request) throws JSONException {
        switch (call) {
            case "GET /v1/products":
                return success(new JSONObject().put("success", true).put("countryCode", countryCode)
                        .put("products", new JSONArray(products.values())));
            case "POST /v1/purchases/reserve":
                return reserve(request);
            case "POST /v1/purchases/verify":
                return verify(request);
            case "POST /v2/purchases/verify":
                return verifyUnreserved(request);
            case "POST /v1/purchases/status":
                JSONObject purchase = purchases.get(request.getString("paymentId"));
                if (purchase == null) {
                    return error(2005, "Unknown payment: " + request.getString("paymentId"));
                }
                purchase.put("status", request.getString("status"));
                return success(null);
            case "POST /v1/purchases/activated":
                return success(completedPurchases(request.getString("userId"), "CONSUMABLE", "AUTO_RENEWABLE",
                        "CONSUMABLE_AUTO_RENEWABLE"));
            case "POST /v1/purchases/consumable":
                return success(completedPurchases(request.getString("userId"), "CONSUMABLE"));
            case "POST /v1/subscriptions/status":
                JSONArray subscriptions = completedPurchases(request.getString("userId"), "AUTO_RENEWABLE",
                        "CONSUMABLE_AUTO_RENEWABLE");
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject subscription = subscriptions.getJSONObject(i);
                    boolean expired = subscription.getLong("expiryTime") <= System.currentTimeMillis();
                    subscription.put("statusCode", expired ? 13 : 0).put("statusDescription", expired ? "EXPIRED" : "ACTIVE");
                }
                return success(subscriptions);
            case "POST /v1/purchases/events":
                eventLogs.add(request);
                return success(null);
            default:
                return error(404, "No such call: " + call);
        }
    }

    private JSONObject reserve(JSONObject request) throws JSONException {
        JSONObject product = products.get(request.getString("productId"));
        if (product == null) {
            return error(2001, "Product not registered: " + request.getString("productId"));
        }
        String paymentSeq = "seq-" + (++sequence);
        reservations.put(paymentSeq, new JSONObject(request.toString()).put("paymentSeq", paymentSeq));
        return success(new JSONObject().put("paymentSeq", paymentSeq).put("productId", product.getString("productId"))
                .put("appKey", appKey).put("developerPayload", request.optString("developerPayload")));
    }

    private JSONObject verify(JSONObject request) throws JSONException {
        JSONObject reservation = reservations.get(request.getString("paymentSeq"));
        if (reservation == null) {
            return error(2002, "No reservation: " + request.getString("paymentSeq"));
        }
        return newPurchase(request.getString("purchaseToken"), reservation, reservation.getString("userId"));
    }

    private JSONObject verifyUnreserved(JSONObject request) throws JSONException {
        if (!products.containsKey(request.getString("productId"))) {
            return error(2001, "Product not registered: " + request.getString("productId"));
        }
        JSONObject payment = new JSONObject(request.toString()).put("paymentSeq", "seq-" + (++sequence));
        return newPurchase(request.getString("purchaseToken"), payment, request.getString("userKey"));
    }

    /**
     * The purchase of a paid token; the one already made when the token was verified before.
     */
    private JSONObject newPurchase(String token, JSONObject payment, String userId) throws JSONException {
        String productId = payment.getString("productId");
        if (!productId.equals(paidTokens.get(token))) {
            return error(2003, "The store has no paid purchase of " + productId + " for this token");
        }
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("purchaseToken").equals(token)) {
                return success(purchase);
            }
        }
        JSONObject product = products.get(productId);
        String paymentId = "pay-" + (++sequence);
        JSONObject purchase = new JSONObject().put("paymentId", paymentId).put("originalPaymentId", paymentId)
                .put("paymentSeq", payment.getString("paymentSeq")).put("productId", productId)
                .put("productSeq", product.getString("productSeq")).put("productType", product.getString("productType"))
                .put("userId", userId).put("price", payment.optDouble("price"))
                .put("priceCurrencyCode", payment.optString("priceCurrencyCode")).put("purchaseToken", token)
                .put("purchaseType", payment.optString("purchaseType")).put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", payment.optString("developerPayload"))
                .putOpt("placeholder", payment.optJSONObject("placeholder")).put("status", "VERIFIED");
        if (!"CONSUMABLE".equals(product.getString("productType"))) {
            // A subscription runs for 30 days from its purchase.
            purchase.put("expiryTime", purchase.getLong("purchaseTime") + 30L * 24 * 60 * 60 * 1000);
        }
        purchases.put(paymentId, purchase);
        return success(purchase);
    }

    private JSONArray completedPurchases(String userId, String... types) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("userId").equals(userId) && "VERIFY_COMPLETED".equals(purchase.getString("status"))
                    && List.of(types).contains(purchase.getString("productType"))) {
                result.put(new JSONObject(purchase.toString()));
            }
        }
        return result;
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                .put("resultMessage", "SUCCESS")).putOpt("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject().put("isSuccessful", false).put("resultCode", code)
                    .put("resultMessage", message).put("traceId", UUID.randomUUID().toString())
                    .put("traceMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
