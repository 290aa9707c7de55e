/*
 * Carries a value or an error; callers tell them apart with a when over Success and Failure.
 */
package com.pridalio.android.gamebase.base.result

/**
 * A call's outcome: its value, or its error.
 */
sealed class GamebaseResult<out E, out T> {
    class Success<out T>(val value: T) : GamebaseResult<Nothing, T>()

    /**
     * The error may be null, so a Failure need not hold one.
     */
    class Failure<out E>(val error: E?) : GamebaseResult<E, Nothing>()

    companion object {
        @JvmStatic
        fun <E> failure(error: E?): GamebaseResult<E, Nothing> = Failure(error)

        @JvmStatic
        fun <T> success(value: T): GamebaseResult<Nothing, T> = Success(value)
    }
}
