/*
 * Suspend contracts for withdrawal calls that take the user id and access token. A withdraw or
 * cancel returns null on success or the error. A temporary withdrawal returns a result that holds
 * either the error or the info.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.result.GamebaseResult

internal interface Withdrawable {
    suspend fun requestWithdraw(userId: String, token: String): GamebaseException?
}

internal interface TemporaryWithdrawable {
    suspend fun requestTemporaryWithdrawal(userId: String, token: String): GamebaseResult<GamebaseException, TemporaryWithdrawalInfo>

    suspend fun cancelTemporaryWithdrawal(userId: String, token: String): GamebaseException?
}
