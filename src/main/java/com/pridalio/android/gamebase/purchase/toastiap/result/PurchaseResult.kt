/*
 * Holds a purchase step's code, message and optional cause. Only code 0 counts as success, so a
 * cancellation (1) and an error (-1) are both failures; canceled() and fromThrowable() build those
 * two cases.
 */
package com.pridalio.android.gamebase.purchase.toastiap.result

internal class PurchaseResult @JvmOverloads constructor(
    val code: Int,
    val message: String,
    val cause: Throwable? = null,
) {
    val isSuccess: Boolean
        get() = code == CODE_SUCCESS
    val isFailure: Boolean
        get() = !isSuccess

    companion object {
        const val CODE_ERROR = -1
        const val CODE_CANCELED = 1

        const val CODE_SUCCESS = 0

        @JvmStatic
        fun canceled(): PurchaseResult {
            return PurchaseResult(CODE_CANCELED, "User Canceled.")
        }

        @JvmStatic
        fun fromThrowable(throwable: Throwable): PurchaseResult {
            return PurchaseResult(CODE_ERROR, "Error.", throwable)
        }
    }
}
