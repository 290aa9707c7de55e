package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.report.ReportOptions
import com.pridalio.android.gamebase.throttle.ThrottlePolicy
import java.util.concurrent.ConcurrentHashMap

/** Per key: how many times in a row a report was asked for, and when it last ran. */
private class Throttle(var hits: Int = 0, var lastRunMillis: Long = 0L)

private val throttles = ConcurrentHashMap<String, Throttle>()

private val reportedKeys = ConcurrentHashMap.newKeySet<String>()

/**
 * Counts one more request for the key's report and runs it when the policy allows.
 */
fun runThrottled(key: String, policy: ThrottlePolicy, block: () -> Unit) {
    val throttle = throttles.computeIfAbsent(key) { Throttle() }
    val run = synchronized(throttle) {
        throttle.hits++
        val now = System.currentTimeMillis()
        policy.shouldRun(throttle.hits, throttle.lastRunMillis, now).also { if (it) throttle.lastRunMillis = now }
    }
    if (run) {
        block()
    }
}

/**
 * Starts the key's count afresh.
 */
fun resetThrottle(key: String) {
    throttles.remove(key)
}

/**
 * Runs the key's report once for the life of the process; a failing report is logged, never thrown
 * to the caller.
 */
fun logInternalReport(key: String, options: ReportOptions, block: () -> Unit) {
    if (reportedKeys.add(key)) {
        try {
            block()
        } catch (e: Exception) {
            Logger.w("InternalReport", "Report $key failed: $e")
        }
    }
}
