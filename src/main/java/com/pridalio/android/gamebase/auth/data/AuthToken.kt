package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The gateway's answer to a login: who the user is, the token that the gateway's calls carry, and
 * the temporary withdrawal under way, if any.
 */
class AuthToken(
    val userId: String?,
    val accessToken: String? = null,
    val temporaryWithdrawalInfo: TemporaryWithdrawalInfo? = null
) : ValueObject()
