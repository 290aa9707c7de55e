package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A temporary withdrawal: the account is removed at the end of its grace period (epoch ms) unless
 * it is canceled.
 */
class TemporaryWithdrawalInfo(val gracePeriodDate: Long) : ValueObject()
