/*
 * Keeps the SDK's strings, booleans and ints in one private SharedPreferences file. Each value is
 * stored as Base64 of a random 12-byte IV followed by the AES-GCM ciphertext and its tag. The
 * 256-bit key is generated once and kept in a second preferences file, so later instances reuse
 * it. initialize must run first: every static accessor goes through instance(), which throws until
 * then. The typed getters and setters convert to and from text and share the string path.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's preferences. Values are kept AES-GCM encrypted under a key made for this install.
 * Bound to the app by initialize; every other call throws until then.
 */
public final class PreferencesUtil {
    /**
     * Set once by initialize and never replaced. It is read and written under the class lock in
     * initialize and instance().
     */
    private static PreferencesUtil sInstance;

    private final SharedPreferences preferences;
    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    private PreferencesUtil(Context context) throws GeneralSecurityException {
        preferences = context.getSharedPreferences("gamebase.preferences", Context.MODE_PRIVATE);
        SharedPreferences keys = context.getSharedPreferences("gamebase.preferences.key", Context.MODE_PRIVATE);
        String stored = keys.getString("key", null);
        // On the first run of an install, a new key is generated. It is written with commit rather
        // than apply, so it is on disk before any value is encrypted with it.
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            keys.edit().putString("key", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            try {
                // The application context is used, so a passed Activity is not kept.
                sInstance = new PreferencesUtil(context.getApplicationContext());
            } catch (GeneralSecurityException e) {
                // A failure to build or decode the key becomes an unchecked error, and sInstance
                // stays null.
                throw new IllegalStateException("No preferences key: " + e, e);
            }
        }
    }

    private static synchronized PreferencesUtil instance() {
        if (sInstance == null) {
            throw new IllegalStateException("PreferencesUtil.sInstance == null");
        }
        return sInstance;
    }

    private String encrypt(String value) throws GeneralSecurityException {
        // A fresh random IV for each value, so the same text encrypts differently each time; GCM
        // needs IVs that do not repeat under one key.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // The stored layout is the IV, then the ciphertext with its 16-byte tag. A 5-byte value
        // stores 12 + 5 + 16 = 33 bytes before Base64.
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
    }

    private String decrypt(String stored) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV; the rest is decrypted and its tag checked, so altered
        // bytes throw.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    public static @Nullable String getEncryptedString(String key, @Nullable String defaultValue) {
        PreferencesUtil util = instance();
        String stored = util.preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            return util.decrypt(stored);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public static void putEncryptedString(String key, @Nullable String value) {
        PreferencesUtil util = instance();
        // Putting null removes the entry, so a later get returns the default.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            util.preferences.edit().putString(key, util.encrypt(value)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt " + key + ": " + e, e);
        }
    }

    public static boolean getEncryptedBoolean(String key, boolean defaultValue) {
        String value = getEncryptedString(key, null);
        // Any text other than "true", in any case, reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void putEncryptedBoolean(String key, boolean value) {
        putEncryptedString(key, String.valueOf(value));
    }

    public static int getEncryptedInt(String key, int defaultValue) {
        String value = getEncryptedString(key, null);
        // A stored value that is not an integer throws NumberFormatException; only decryption
        // failures fall back to the default.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public static void putEncryptedInt(String key, int value) {
        putEncryptedString(key, String.valueOf(value));
    }

    public static boolean contains(String key) {
        // Checks the raw entry only, so it is true even when the stored value cannot be decrypted.
        return instance().preferences.contains(key);
    }

    public static void remove(String key) {
        instance().preferences.edit().remove(key).apply();
    }
}
