package com.pridalio.android.gamebase.base.util

object StringUtils {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /** The value in quotes, or null: for log and error texts. */
    @JvmStatic
    fun toDisplayString(value: String?): String = if (value == null) "null" else "'$value'"

    /** The first letter upper-cased: "heartbeat" gives "Heartbeat". */
    @JvmStatic
    fun capitalize(value: String?): String = value.orEmpty().replaceFirstChar { it.uppercaseChar() }

    @JvmStatic
    fun getStackTraceString(throwable: Throwable?): String = throwable?.stackTraceToString().orEmpty()
}
