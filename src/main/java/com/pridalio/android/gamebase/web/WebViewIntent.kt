/*
 * Carries a web view's settings as intent extras. Each setter writes one extra and returns the
 * same intent for chaining, and the matching getter reads it back in the opened activity, so both
 * sides must use the same keys.
 */
package com.pridalio.android.gamebase.web

import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.web.WebProtocolHandler

/**
 * The intent that opens a web view activity: its URL, title, debug mode, configuration and URL handlers.
 */
class WebViewIntent : Intent {
    constructor(context: Context, cls: Class<*>) : super(context, cls)

    /** Reads the extras of an intent that opened the activity. */
    constructor(intent: Intent) : super(intent)

    fun setUrl(url: String) = apply { putExtra(EXTRA_URL, url) }

    /**
     * Null when setUrl was never called.
     */
    fun getUrl(): String? = getStringExtra(EXTRA_URL)

    fun setTitle(title: String?) = apply { putExtra(EXTRA_TITLE, title) }

    fun getTitle(): String? = getStringExtra(EXTRA_TITLE)

    fun setDebugMode(debugMode: Boolean) = apply { putExtra(EXTRA_DEBUG_MODE, debugMode) }

    /**
     * A missing extra reads as false.
     */
    fun isDebugMode(): Boolean = getBooleanExtra(EXTRA_DEBUG_MODE, false)

    fun setProtocolHandler(handler: WebProtocolHandler) = apply { putExtra(EXTRA_PROTOCOL_HANDLER, handler) }

    /**
     * Null when no handler was set.
     */
    @Suppress("DEPRECATION")
    fun getProtocolHandler(): WebProtocolHandler? = getParcelableExtra(EXTRA_PROTOCOL_HANDLER)

    /**
     * Stored as the configuration's JSON string, so getConfiguration parses a new object from it
     * and gives null when none was set.
     */
    fun setConfiguration(configuration: GamebaseWebViewConfiguration) = apply { putExtra(EXTRA_CONFIGURATION, configuration.toJsonString()) }

    fun getConfiguration(): GamebaseWebViewConfiguration? =
        getStringExtra(EXTRA_CONFIGURATION)?.let { JsonUtil.fromJson(it, GamebaseWebViewConfiguration::class.java) }

    companion object {
        private const val EXTRA_URL = "gamebase.webview.url"
        private const val EXTRA_TITLE = "gamebase.webview.title"
        private const val EXTRA_DEBUG_MODE = "gamebase.webview.debugMode"
        private const val EXTRA_PROTOCOL_HANDLER = "gamebase.webview.protocolHandler"
        private const val EXTRA_CONFIGURATION = "gamebase.webview.configuration"
    }
}
