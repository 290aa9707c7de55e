package com.pridalio.android.gamebase.base.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The SDK's blocks: one supervisor scope on the main thread, so a failing block is logged and the
 * others go on. A block that asks for another dispatcher (disk or network work) runs there.
 */
object GamebaseDispatcher {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { context, e ->
        Logger.w("GamebaseDispatcher", "${context[CoroutineName]?.name ?: "block"} failed: $e")
    })

    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)

    fun launch(name: String, block: suspend CoroutineScope.() -> Unit): Job = launch(CoroutineName(name), block)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(EmptyCoroutineContext, block)
}
