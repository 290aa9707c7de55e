package com.pridalio.android.gamebase.base.coroutine

/**
 * The outcome of a suspended call: its value or its error.
 */
sealed class CallResult<out E, out V> {
    class Success<out V>(val value: V) : CallResult<Nothing, V>()

    class Failure<out E>(val value: E) : CallResult<E, Nothing>()

    companion object {
        fun <V> success(value: V): CallResult<Nothing, V> = Success(value)

        fun <E> failure(value: E): CallResult<E, Nothing> = Failure(value)
    }
}
