package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The gateway's answer to a login: who the user is and the token that the gateway's calls carry.
 */
class AuthToken(
    val userId: String?,
    val accessToken: String? = null
) : ValueObject()
