package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * An account's transfer key.
 */
class TransferAccountInfo : ValueObject()
