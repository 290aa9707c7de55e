package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * A purchase was asked for while another one runs.
 */
internal class GbIapInProgressException(message: String) : Exception(message)
