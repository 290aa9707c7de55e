/*
 * Builds BillingResult errors: code 5 with a caller message, or code -2 not-supported results that
 * default to NOT_SUPPORTED_MESSAGE.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import com.cynovio.android.iap.BillingResult

internal object IapErrors {
    const val NOT_SUPPORTED_MESSAGE = "Not supported module"

    fun createErrorWithMessage(message: String): BillingResult {
        return BillingResult(5, message)
    }

    fun createNotSupportedError(): BillingResult {
        return createNotSupportedErrorWithMessage(NOT_SUPPORTED_MESSAGE)
    }

    fun createNotSupportedErrorWithMessage(message: String): BillingResult {
        return BillingResult(-2, message, null)
    }
}
