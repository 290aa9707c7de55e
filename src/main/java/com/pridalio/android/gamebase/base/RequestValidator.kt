package com.pridalio.android.gamebase.base

/**
 * Argument checks of requests; a bad argument throws IllegalArgumentException naming it.
 */
object RequestValidator {
    @JvmStatic
    fun validate(value: String?, name: String) = checkNotNullOrEmpty(value, name)

    @JvmStatic
    fun checkNotNullOrEmpty(value: String?, name: String) {
        requireNotNull(value) { "'$name' is null." }
        checkNotEmpty(value, name)
    }

    @JvmStatic
    fun checkNotEmpty(value: String, name: String) {
        require(value.isNotEmpty()) { "'$name' is empty." }
    }
}
