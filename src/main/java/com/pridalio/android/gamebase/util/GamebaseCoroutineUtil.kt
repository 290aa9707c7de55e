/*
 * Runs a block on the main thread by posting it to the main looper when that thread is RUNNABLE;
 * otherwise it waits one second in a coroutine, checks once more, and then runs the block
 * directly.
 */
package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.base.coroutine.GamebaseDispatcher
import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.delay

private const val logTag = "GamebaseCoroutineUtil"

private const val retryDelayMillis = 1000L

/* UI 스레드가 RUNNABLE 상태가 아니면 1초 후 한 번 재시도하고, 그래도 아니면 현재 스레드에서 실행한다. */

internal fun runOnUiThread(retry: Boolean = true, block: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (mainLooper.isUiThreadAvailable()) {
        Handler(mainLooper).post { block() }
    } else {
        Logger.d(logTag, "UI Thread is not available. : ${mainLooper.thread.state}")
        if (retry) {
            Logger.d(logTag, "Wait ${retryDelayMillis}ms and try again.")
            GamebaseDispatcher.launch {
                delay(retryDelayMillis)
                // Passing false limits this to a single retry, so a still-unavailable main thread
                // makes the block run on the coroutine's thread.
                runOnUiThread(false, block)
            }
        } else {
            Logger.d(logTag, "Run 'block()' from current thread. : ${Thread.currentThread()}")
            block()
        }
    }
}

/**
 * Only RUNNABLE counts, so a main thread that is WAITING or BLOCKED is treated as unavailable.
 */
private fun Looper.isUiThreadAvailable(): Boolean = thread.state == Thread.State.RUNNABLE
