package com.pridalio.android.gamebase.base.auth

/**
 * What an IdP tells of the signed-in user, by key.
 */
open class AuthProviderProfile : HashMap<String, Any>() {
    open var userId: String
        get() = this["userId"] as String
        set(value) {
            put("userId", value)
        }
}
