/*
 * Builds GamebaseException values from a domain and code, optionally with a message and cause.
 * isSuccess treats a null error as success.
 */
package com.pridalio.android.gamebase.base

/**
 * Builds SDK errors.
 */
object GamebaseError {
    /**
     * Without a message, the exception takes the cause's message, or none when the cause is null.
     */
    @JvmStatic
    @JvmOverloads
    fun newError(domain: String, code: Int, cause: Throwable? = null): GamebaseException =
        GamebaseException(domain, code, cause)

    @JvmStatic
    @JvmOverloads
    fun newErrorWithAppendMessage(domain: String, code: Int, message: String, cause: Throwable? = null): GamebaseException =
        GamebaseException(domain, code, message, cause)

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseExceptionUtils.ExceptionStatus.isSuccess(exception)
}
