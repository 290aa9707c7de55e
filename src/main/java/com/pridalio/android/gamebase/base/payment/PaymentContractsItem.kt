package com.pridalio.android.gamebase.base.payment

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A payment contract the store still holds for the user.
 */
class PaymentContractsItem : ValueObject()
