package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.purchase.toastiap.request.ReceiptResult

/**
 * Gets the results a store pushes (the outcomes of its purchases), one a purchase.
 */
internal fun interface IapModuleListener {
    fun onStoreResults(storeCode: String, results: List<ReceiptResult>)
}
