package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How a transfer key is renewed, with the account password chosen.
 */
class TransferAccountRenewConfiguration(val accountPassword: String?) : ValueObject()
