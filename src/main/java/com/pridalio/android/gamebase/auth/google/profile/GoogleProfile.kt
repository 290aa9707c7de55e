/*
 * Exposes a provider profile as typed String properties; each property reads and writes one fixed
 * key of the inherited AuthProviderProfile store through its get and put.
 */
package com.pridalio.android.gamebase.auth.google.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

internal class GoogleProfile: AuthProviderProfile() {
    /**
     * If the stored value is missing or is not a String, the cast in the getter throws, so each
     * key must be set before it is read.
     */
    override var userId: String
        get() = this["id"] as String
        set(value) { put("id", value) }

    var displayName: String
        get() = this["display_name"] as String
        set(value) { put("display_name", value) }

    var photoUrl: String
        get() = this["photo_url"] as String
        set(value) { put("photo_url", value) }

    var email: String
        get() = this["email"] as String
        set(value) { put("email", value) }

    var familyName: String
        get() = this["family_name"] as String
        set(value) { put("family_name", value) }

    var givenName: String
        get() = this["given_name"] as String
        set(value) { put("given_name", value) }

}
