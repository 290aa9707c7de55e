/*
 * Uses a content provider's onCreate as an early hook that prepares and activates the SDK when the
 * app process starts. It raises the log level to 2 while doing so and puts the old level back
 * afterwards. The data methods serve nothing and return null or zero.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.initializer.GamebaseInitializer

@Keep
class GamebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Log verbosely while activating, then restore the previous level unless it was changed meanwhile.
        val previousLevel = Logger.getLogLevel()
        Logger.setLogLevel(2)
        GamebaseSetup.prepare()
        Logger.d("GamebaseInitProvider", "Try to active Gamebase SDK.")
        // With a null context, neither the initializer nor the core setup runs, and only a verbose
        // log line is written.
        context?.let { context ->
            // Initialization errors are ignored here.
            GamebaseInitializer.initialize(context) { }
            // Core setup starts right after initialize is called, without waiting for its
            // callback.
            GamebaseCore.getInstance().setUp(context)
        } ?: Logger.v("GamebaseInitProvider", "Context should not be null.")

        if (Logger.getLogLevel() == 2) {
            Logger.setLogLevel(previousLevel)
        }
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // No content is served, so every query returns null.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
