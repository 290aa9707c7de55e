package com.pridalio.android.gamebase.base

/**
 * How callers read an SDK error, and the error for a missing required parameter.
 */
object GamebaseExceptionUtils {
    object ExceptionStatus {
        /** The user cancelled: a login (3001) or a purchase (4002). */
        private val userCanceledCodes = setOf(3001, 4002)

        /** An outside library failed: the IdP's sign-in (3009) or the store (4201). */
        private val externalLibraryErrorCodes = setOf(3009, 4201)

        /** No error at all: true for null. */
        @JvmStatic
        fun isSuccess(exception: GamebaseException?): Boolean = exception == null

        @JvmStatic
        fun isNotSuccess(exception: GamebaseException?): Boolean = !isSuccess(exception)

        /** A failure other than the user's own cancel. */
        @JvmStatic
        fun isError(exception: GamebaseException?): Boolean = exception != null && !isUserCanceled(exception)

        @JvmStatic
        fun isUserCanceled(exception: GamebaseException?): Boolean = exception != null && exception.code in userCanceledCodes

        @JvmStatic
        fun isExternalLibraryError(exception: GamebaseException?): Boolean =
            exception != null && exception.code in externalLibraryErrorCodes
    }

    object ParameterValidation {
        @JvmStatic
        fun requiredParamValidateException(parameterName: String): GamebaseException =
            GamebaseException(ParameterValidation::class.java.name, 3, "Parameter '$parameterName' is required.")
    }
}
