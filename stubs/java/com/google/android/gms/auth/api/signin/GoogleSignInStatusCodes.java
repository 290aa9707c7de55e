/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): only the members the
 * Google IdP adapter calls. It signs in the device account that a test or the start has set up
 * with GoogleSignIn.setDeviceAccount, and can be told to fail the next sign-in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
