package com.pridalio.android.gamebase.purchase.toastiap.delegate

import com.cynovio.android.iap.o

internal object IapErrors {
    const val NOT_SUPPORTED_MESSAGE = "Not supported module"

    fun createErrorWithMessage(message: String): o {
        return o(5, message)
    }

    fun createNotSupportedError(): o {
        return createNotSupportedErrorWithMessage(NOT_SUPPORTED_MESSAGE)
    }

    fun createNotSupportedErrorWithMessage(message: String): o {
        return o(-2, message, null)
    }
}
