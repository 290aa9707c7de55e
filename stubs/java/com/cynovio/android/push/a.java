/*
 * Stand-in for the maker's push SDK entry (`a` is the obfuscated name its callers use); the SDK and
 * its push server can't be had. It keeps in memory, per push app key, the registered token with its
 * agreement and language, as the push server would, answers the SDK's results and codes
 * (0 ok, 100 not initialized, 103 unsupported push type, 105 token not registered), and hands each
 * message given to receive() to the receive listener.
 */
package com.cynovio.android.push;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class a {
    public interface ReceiveListener {
        void onReceive(CynoVioPushMessage message, boolean isForeground);
    }

    public interface TokenListener {
        void onResult(h_2 result, @Nullable m_2 tokenInfo);
    }

    public interface UnregisterListener {
        void onResult(h_2 result, @Nullable String token);
    }

    private static final Map<String, m_2> TOKENS = new ConcurrentHashMap<>();
    private static volatile String pushType;
    private static volatile c_2 configuration;
    private static volatile ReceiveListener receiveListener;

    private a() {
    }

    /** Sets the receive listener. */
    public static void h(ReceiveListener listener) {
        receiveListener = listener;
    }

    /** Initializes with the push type and the configuration (app key, zone, language). */
    public static void a(String type, c_2 config) {
        pushType = type;
        configuration = config;
    }

    /** Registers the app's token (a new one the first time) with the agreement and the language. */
    public static void g(Activity activity, b_2 agreement, TokenListener listener) {
        h_2 failure = check();
        if (failure != null) {
            listener.onResult(failure, null);
            return;
        }
        c_2 config = configuration;
        m_2 old = TOKENS.get(config.appKey);
        m_2 info = new m_2(pushType, old == null ? UUID.randomUUID().toString() : old.a(), agreement, config.languageCode);
        TOKENS.put(config.appKey, info);
        listener.onResult(new h_2(0, null, null), info);
    }

    /** Queries the app's registered token. */
    public static void f(Activity activity, TokenListener listener) {
        h_2 failure = check();
        m_2 info = failure == null ? TOKENS.get(configuration.appKey) : null;
        if (failure == null && info == null) {
            failure = new h_2(105, "The token is not registered.", null);
        }
        listener.onResult(failure == null ? new h_2(0, null, null) : failure, info);
    }

    /** Unregisters the app's token; the result carries the removed token. */
    public static void i(Activity activity, UnregisterListener listener) {
        h_2 failure = check();
        m_2 removed = failure == null ? TOKENS.remove(configuration.appKey) : null;
        if (failure == null && removed == null) {
            failure = new h_2(105, "The token is not registered.", null);
        }
        listener.onResult(failure == null ? new h_2(0, null, null) : failure, removed == null ? null : removed.a());
    }

    /** A message arrives from the push server. */
    public static void receive(CynoVioPushMessage message, boolean isForeground) {
        ReceiveListener listener = receiveListener;
        if (listener != null) {
            listener.onReceive(message, isForeground);
        }
    }

    private static @Nullable h_2 check() {
        if (configuration == null) {
            return new h_2(100, "The push SDK is not initialized.", null);
        }
        if (!"FCM".equalsIgnoreCase(pushType)) {
            return new h_2(103, "Unsupported push type: " + pushType, null);
        }
        return null;
    }
}
