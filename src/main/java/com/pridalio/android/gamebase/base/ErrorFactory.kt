/*
 * Makes code-3 errors under this object's domain. The message names the argument: for example,
 * nullArgument("userId") gives "'userId' is null."
 */
package com.pridalio.android.gamebase.base

/**
 * Errors of bad arguments (code 3).
 */
object ErrorFactory {
    object Argument {
        private const val DOMAIN = "com.pridalio.android.gamebase.base.ErrorFactory"

        @JvmStatic
        fun nullArgument(name: String): GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'$name' is null.")

        @JvmStatic
        fun emptyArgument(name: String): GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'$name' is empty.")
    }
}
