package com.pridalio.android.gamebase.base.log

import android.util.Log

/**
 * The SDK's log lines, written to logcat at or above the level set (android.util.Log priorities;
 * 2 is verbose).
 */
object Logger {
    @Volatile
    private var logLevel = Log.INFO

    @JvmStatic
    fun getLogLevel(): Int = logLevel

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }

    private fun log(priority: Int, tag: String, message: String) {
        if (priority >= logLevel) {
            Log.println(priority, tag, message)
        }
    }

    @JvmStatic
    fun v(tag: String, message: String) = log(Log.VERBOSE, tag, message)

    @JvmStatic
    fun d(tag: String, message: String) = log(Log.DEBUG, tag, message)

    @JvmStatic
    fun i(tag: String, message: String) = log(Log.INFO, tag, message)

    @JvmStatic
    fun w(tag: String, message: String) = log(Log.WARN, tag, message)

    @JvmStatic
    fun e(tag: String, message: String) = log(Log.ERROR, tag, message)
}
