/*
 * Exception that IapDelegate.getService throws when initialize has created no store registry.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * IapService 초기화 실패
 */
internal class GbIapServiceNotInitException : Exception {
    constructor(message: String, cause: Throwable?) : super(message, cause)

    constructor(message: String) : this(message, null)
}
