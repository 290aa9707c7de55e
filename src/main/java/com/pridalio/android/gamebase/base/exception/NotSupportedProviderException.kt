package com.pridalio.android.gamebase.base.exception

/** No adapter can be had for the IdP. */
class NotSupportedProviderException(message: String, cause: Throwable) : Exception(message, cause)
