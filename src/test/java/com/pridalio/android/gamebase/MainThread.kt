package com.pridalio.android.gamebase

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

/** Runs the main looper as a device does, its clock going on with real time, while the condition holds. */
fun runMainLooperWhile(condition: () -> Boolean) {
    while (condition()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Runs the main looper until the condition holds; fails after 20 seconds. */
fun awaitOnMainUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    runMainLooperWhile {
        val waiting = !condition()
        check(!waiting || System.currentTimeMillis() < deadline) { "Not done in 20 seconds." }
        waiting
    }
}

/** Runs the call and the main looper until its callback answers (20 seconds at most). */
fun <T> awaitOnMain(call: ((T) -> Unit) -> Unit): T {
    val answers = LinkedBlockingQueue<List<T>>()
    call { answers.add(listOf(it)) }
    awaitOnMainUntil { answers.isNotEmpty() }
    return answers.single()[0]
}
