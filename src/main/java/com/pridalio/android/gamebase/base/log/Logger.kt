/*
 * Writes the SDK's lines to logcat through android.util.Log and drops those below a level any
 * thread may change; each level's function passes its priority to one shared filter.
 */
package com.pridalio.android.gamebase.base.log

import android.util.Log

/**
 * The SDK's log lines, written to logcat at or above the level set (android.util.Log priorities;
 * 2 is verbose).
 */
object Logger {
    /**
     * Volatile, so a level set on one thread is seen at once by logging on the others.
     */
    @Volatile
    private var logLevel = Log.INFO

    @JvmStatic
    fun getLogLevel(): Int = logLevel

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }

    private fun log(priority: Int, tag: String, message: String?, throwable: Throwable?) {
        // With the default INFO (4), d at DEBUG (3) is dropped and w at WARN (5) is written;
        // setting 2 lets every line through.
        if (priority >= logLevel) {
            // A throwable adds its stack trace on a new line; a null message is written as the
            // text null.
            Log.println(priority, tag, message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }

    @JvmStatic
    @JvmOverloads
    fun v(tag: String, message: String?, throwable: Throwable? = null) = log(Log.VERBOSE, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, message: String?, throwable: Throwable? = null) = log(Log.DEBUG, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, message: String?, throwable: Throwable? = null) = log(Log.INFO, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String?, throwable: Throwable? = null) = log(Log.WARN, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String?, throwable: Throwable? = null) = log(Log.ERROR, tag, message, throwable)
}
