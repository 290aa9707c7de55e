/*
 * Stand-in for the maker's push SDK entry; the SDK and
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

public final class CynoVioPush {
    public interface ReceiveListener {
        void onReceive(CynoVioPushMessage message, boolean isForeground);
    }

    public interface TokenListener {
        void onResult(PushResult result, @Nullable TokenInfo tokenInfo);
    }

    public interface UnregisterListener {
        void onResult(PushResult result, @Nullable String token);
    }

    private static final Map<String, TokenInfo> TOKENS = new ConcurrentHashMap<>();
    private static volatile String pushType;
    private static volatile CynoVioPushConfiguration configuration;
    private static volatile ReceiveListener receiveListener;

    private CynoVioPush() {
    }

    /** Sets the receive listener. */
    public static void setReceiveListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    /** Initializes with the push type and the configuration (app key, zone, language). */
    public static void initialize(String type, CynoVioPushConfiguration config) {
        pushType = type;
        configuration = config;
    }

    /** Registers the app's token (a new one the first time) with the agreement and the language. */
    public static void registerToken(Activity activity, PushAgreement agreement, TokenListener listener) {
        PushResult failure = check();
        if (failure != null) {
            listener.onResult(failure, null);
            return;
        }
        CynoVioPushConfiguration config = configuration;
        TokenInfo old = TOKENS.get(config.appKey);
        TokenInfo info = new TokenInfo(pushType, old == null ? UUID.randomUUID().toString() : old.getToken(), agreement, config.languageCode);
        TOKENS.put(config.appKey, info);
        listener.onResult(new PushResult(0, null, null), info);
    }

    /** Queries the app's registered token. */
    public static void queryTokenInfo(Activity activity, TokenListener listener) {
        PushResult failure = check();
        TokenInfo info = failure == null ? TOKENS.get(configuration.appKey) : null;
        if (failure == null && info == null) {
            failure = new PushResult(105, "The token is not registered.", null);
        }
        listener.onResult(failure == null ? new PushResult(0, null, null) : failure, info);
    }

    /** Unregisters the app's token; the result carries the removed token. */
    public static void unregisterToken(Activity activity, UnregisterListener listener) {
        PushResult failure = check();
        TokenInfo removed = failure == null ? TOKENS.remove(configuration.appKey) : null;
        if (failure == null && removed == null) {
            failure = new PushResult(105, "The token is not registered.", null);
        }
        listener.onResult(failure == null ? new PushResult(0, null, null) : failure, removed == null ? null : removed.getToken());
    }

    /** A message arrives from the push server. */
    public static void receive(CynoVioPushMessage message, boolean isForeground) {
        ReceiveListener listener = receiveListener;
        if (listener != null) {
            listener.onReceive(message, isForeground);
        }
    }

    private static @Nullable PushResult check() {
        if (configuration == null) {
            return new PushResult(100, "The push SDK is not initialized.", null);
        }
        if (!"FCM".equalsIgnoreCase(pushType)) {
            return new PushResult(103, "Unsupported push type: " + pushType, null);
        }
        return null;
    }
}
