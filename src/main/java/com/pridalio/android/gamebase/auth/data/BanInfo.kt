package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A ban the gateway answers a banned user's login with: its type ("TEMPORARY" or "PERMANENT"), the
 * period (epoch ms), the reason and the customer-service details.
 */
class BanInfo(
    val userId: String?,
    val banType: String?,
    val beginDate: Long,
    val endDate: Long,
    val message: String?,
    val csInfo: String?,
    val csUrl: String?
) : ValueObject()
