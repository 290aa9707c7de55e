/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): only the members the
 * Google IdP adapter calls. It signs in the device account that a test or the start has set up
 * with GoogleSignIn.setDeviceAccount, and can be told to fail the next sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String email;
    private final Uri photoUrl;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String displayName, String givenName, String familyName, String email, @Nullable Uri photoUrl) {
        this(id, displayName, givenName, familyName, email, photoUrl, null, null);
    }

    private GoogleSignInAccount(String id, String displayName, String givenName, String familyName, String email,
                                Uri photoUrl, String idToken, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    /** The account as an app with these options sees it: tokens only where the options ask for them. */
    GoogleSignInAccount forOptions(GoogleSignInOptions options) {
        String clientId = options.getServerClientId();
        return new GoogleSignInAccount(id, displayName, givenName, familyName, email, photoUrl,
                clientId == null ? null : "id-token-" + id, options.isServerAuthCodeRequested() ? "auth-code-" + id : null);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public @Nullable Uri getPhotoUrl() {
        return photoUrl;
    }

    public @Nullable String getIdToken() {
        return idToken;
    }

    public @Nullable String getServerAuthCode() {
        return serverAuthCode;
    }
}
