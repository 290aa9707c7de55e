package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What a mapping refused for an IdP account already in use gives, to map it by force.
 */
class ForcingMappingTicket(
    val forcingMappingKey: String?,
    val mappedUserId: String?,
    val idPCode: String?,
    val accessToken: String?
) : ValueObject()
