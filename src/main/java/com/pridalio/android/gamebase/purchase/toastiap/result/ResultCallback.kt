/*
 * Single-method callback for a PurchaseResult, so callers can pass a lambda.
 */
package com.pridalio.android.gamebase.purchase.toastiap.result

internal fun interface ResultCallback {
    fun onResult(result: PurchaseResult)
}
