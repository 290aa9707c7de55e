package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The gateway's answer to a login: who the user is.
 */
class AuthToken(
    val userId: String?
) : ValueObject()
