/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): only the members the
 * Google IdP adapter calls. It signs in the device account that a test or the start has set up
 * with GoogleSignIn.setDeviceAccount, and can be told to fail the next sign-in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /** The default sign-in options. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, new ArrayList<>());

    private final String serverClientId;
    private final boolean serverAuthCodeRequested;
    private final List<Scope> scopes;

    private GoogleSignInOptions(String serverClientId, boolean serverAuthCodeRequested, List<Scope> scopes) {
        this.serverClientId = serverClientId;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.scopes = scopes;
    }

    String getServerClientId() {
        return serverClientId;
    }

    boolean isServerAuthCodeRequested() {
        return serverAuthCodeRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean serverAuthCodeRequested;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            serverAuthCodeRequested = options.serverAuthCodeRequested;
            scopes = new ArrayList<>(options.scopes);
        }

        /** Asks for an id token for this server client id. */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Asks for this scope. */
        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            serverAuthCodeRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, serverAuthCodeRequested, scopes);
        }
    }
}
