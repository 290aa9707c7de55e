/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): only the members the
 * Google IdP adapter calls. It signs in the device account that a test or the start has set up
 * with GoogleSignIn.setDeviceAccount, and can be told to fail the next sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_OPTIONS_CLIENT_ID = "serverClientId";
    static final String EXTRA_OPTIONS_AUTH_CODE = "serverAuthCode";
    private static final String EXTRA_ACCOUNT_ID = "accountId";

    private static GoogleSignInAccount deviceAccount;
    private static boolean signedIn;
    private static Integer nextFailure;

    private GoogleSignIn() {
    }

    /** The Google account on the device, which a sign-in picks. */
    public static synchronized void setDeviceAccount(@Nullable GoogleSignInAccount account) {
        deviceAccount = account;
        signedIn = false;
    }

    /** The next sign-in through the sign-in screen ends with this status (12501 is canceled). */
    public static synchronized void failNextSignIn(int statusCode) {
        nextFailure = statusCode;
    }

    /** What the sign-in screen hands back when the user picks the device account. */
    public static Intent signInResult(Intent signInIntent) {
        return new Intent(signInIntent).putExtra(EXTRA_ACCOUNT_ID, deviceAccount == null ? null : deviceAccount.getId());
    }

    static synchronized @Nullable GoogleSignInAccount signedInAccount() {
        return signedIn ? deviceAccount : null;
    }

    static synchronized void setSignedIn(boolean value) {
        signedIn = value;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        Integer failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            return Task.forException(new ApiException(failure));
        }
        if (data == null || deviceAccount == null || !deviceAccount.getId().equals(data.getStringExtra(EXTRA_ACCOUNT_ID))) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        signedIn = true;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(data.getStringExtra(EXTRA_OPTIONS_CLIENT_ID)).build();
        if (data.getBooleanExtra(EXTRA_OPTIONS_AUTH_CODE, false)) {
            options = new GoogleSignInOptions.Builder(options).requestServerAuthCode(data.getStringExtra(EXTRA_OPTIONS_CLIENT_ID)).build();
        }
        return Task.forResult(deviceAccount.forOptions(options));
    }
}
