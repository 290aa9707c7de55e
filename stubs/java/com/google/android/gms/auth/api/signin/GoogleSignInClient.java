/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): only the members the
 * Google IdP adapter calls. It signs in the device account that a test or the start has set up
 * with GoogleSignIn.setDeviceAccount, and can be told to fail the next sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The account the user signed in to this app with before, if it is still on the device. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount();
        return account == null ? Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED))
                : Task.forResult(account.forOptions(options));
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_OPTIONS_CLIENT_ID, options.getServerClientId())
                .putExtra(GoogleSignIn.EXTRA_OPTIONS_AUTH_CODE, options.isServerAuthCodeRequested());
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(false);
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.setSignedIn(false);
        return Task.forResult(null);
    }
}
