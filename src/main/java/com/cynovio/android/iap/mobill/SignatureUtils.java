package com.cynovio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a billing-server request: HMAC-SHA256, keyed by the app key, over the method, the URL's path
 * and query, the body and the requested time.
 */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    /**
     * Reads only the method, URL, body and app key, never the headers, which hold the signature.
     */
    static String sign(MobillRequest request, long requestedTime) throws NoSuchAlgorithmException, InvalidKeyException {
        URL url = request.getUrl();
        return sign(request.getAppKey(), request.getMethod(), url.getFile(), request.getBody(), requestedTime);
    }

    public static String sign(String appKey, String method, String pathAndQuery, @Nullable String body,
                              long requestedTime) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String text = method + "\n" + pathAndQuery + "\n" + (body == null ? "" : body) + "\n" + requestedTime;
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
