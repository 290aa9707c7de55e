package com.pridalio.android.gamebase.throttle

/**
 * Decides whether a repeated report runs, from how many times in a row it was asked for and when
 * it last ran.
 */
interface ThrottlePolicy {
    /**
     * @param hits how many times in a row it was asked for, this time included
     * @param lastRunMillis when it last ran, 0 if never
     */
    fun shouldRun(hits: Int, lastRunMillis: Long, nowMillis: Long): Boolean
}

/** Runs on every third request in a row. */
class CountPolicy(private val count: Int = 3) : ThrottlePolicy {
    override fun shouldRun(hits: Int, lastRunMillis: Long, nowMillis: Long) = hits % count == 0
}

/** Runs on the 1st, 2nd, 4th, 8th... request in a row. */
class BackoffPolicy : ThrottlePolicy {
    override fun shouldRun(hits: Int, lastRunMillis: Long, nowMillis: Long) = hits and (hits - 1) == 0
}

/** Runs at most once an hour. */
class IntervalPolicy(private val intervalMillis: Long = 60 * 60 * 1000L) : ThrottlePolicy {
    override fun shouldRun(hits: Int, lastRunMillis: Long, nowMillis: Long) =
        lastRunMillis == 0L || nowMillis - lastRunMillis >= intervalMillis
}
