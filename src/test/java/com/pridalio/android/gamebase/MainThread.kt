package com.pridalio.android.gamebase

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue

/** Runs the call and idles the main looper until its callback answers (20 seconds at most). */
fun <T> awaitOnMain(call: ((T) -> Unit) -> Unit): T {
    val answers = LinkedBlockingQueue<List<T>>()
    call { answers.add(listOf(it)) }
    val deadline = System.currentTimeMillis() + 20_000
    while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return answers.single()[0]
}
