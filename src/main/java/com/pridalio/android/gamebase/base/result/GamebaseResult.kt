package com.pridalio.android.gamebase.base.result

/**
 * The outcome of a suspended call: its value, or the error it failed with.
 */
sealed class GamebaseResult<out E, out T> {
    data class Success<T>(val value: T) : GamebaseResult<Nothing, T>()

    data class Failure<E>(val error: E?) : GamebaseResult<E, Nothing>()

    companion object {
        @JvmStatic
        fun <T> success(value: T): GamebaseResult<Nothing, T> = Success(value)

        @JvmStatic
        fun <E> failure(error: E?): GamebaseResult<E, Nothing> = Failure(error)
    }
}
