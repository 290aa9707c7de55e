/*
 * Checks what a successful initialize does with the gateway's launching data, and how server
 * pushes travel afterwards. The stub gateway and collector live in the companion and start lazily
 * on first use, setting the addresses the core reads, so every test in the class talks to the same
 * servers. Each test first touches the collector and starts the core through its content provider.
 * It then registers two apps, one with language settings and report stability and one with
 * stability only. The device locale is French through the Robolectric qualifier.
 */
package com.pridalio.android.gamebase

import android.os.Looper
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.stubs.GatewayServer
import com.pridalio.android.gamebase.websocket.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr")
class GamebaseInitializeTest {
    companion object {
        // One gateway and one collector for the class: the core keeps its connection, as in an app.
        private val collector by lazy { LogCollectorServer().also { System.setProperty("cynovio.logger.url", it.start()) } }
        /**
         * This stability section is shared by both apps; its appKey and appKeyVersion are the
         * values checked after initialize.
         */
        private const val STABILITY = """{"appKey": "report-key", "appKeyVersion": 7, "isUseFlag": true, "isUseFlagSpecificUser": false, "logLevel": "INFO"}"""
        private val gateway by lazy { GatewayServer().also { System.setProperty("gamebase.gateway.url", it.startServer()) } }
    }

    @Before
    fun start() {
        // Reading the property forces the lazy collector to start, so its address is set before
        // the provider below starts the core.
        collector.records
        // Acquiring the provider client runs the init provider, which starts the core.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        gateway.addApp("app-1", JSONObject("""{"launching": {
            "app": {"typeCode": "GAME", "language": {"defaultLanguage": "ko", "deviceLanguage": "fr"}},
            "tcgbClient": {"stability": $STABILITY}}}"""))
        gateway.addApp("app-2", JSONObject("""{"launching": {"tcgbClient": {"stability": $STABILITY}}}"""))
    }

    /**
     * Returns null when initialize succeeds and the error otherwise, running the main looper until
     * the callback answers.
     */
    private fun initialize(appId: String): GamebaseException? =
        awaitOnMain { done -> GamebaseCore.getInstance().initialize(null, GamebaseConfiguration(appId, "1.0"), GamebaseCallback { done(it) }) }

    @Test
    fun launchingDataReachesTheLanguageAndTheReport() {
        val language = GamebaseSystemInfo.getInstance().gamebaseLanguage
        // Language resources load asynchronously, so the test waits for the load to finish before
        // reading any string.
        awaitOnMain<Unit> { done -> language.waitForInitialization { done(Unit) } }
        assertTrue(language.isFinishedLoadResource)
        // Before any launching data exists, the lookup gives the English string.
        assertEquals("Account suspended", language.getLocalizedStringValue("ban_title"))

        assertNull(initialize("app-1"))
        assertTrue(GamebaseCore.getInstance().isInitialized)
        // After initialize, the launching data's language settings change the string returned for
        // the same key.
        assertEquals("이용 정지", language.getLocalizedStringValue("ban_title"))
        assertEquals("Close", language.getLocalizedStrings("en").get("common_close_button"))
        // A key with no entry returns the key itself.
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"))
        assertEquals("report-key", Gamebase.Launching.getLaunchingInformations().stability!!.appKey)
        // The stability appKeyVersion from launching, 7, reaches the internal report as a Long.
        assertEquals(7L, GamebaseCore.getInstance().internalReport!!.getAppKeyVersion())
    }

    @Test
    fun anAppTheGatewayDoesNotKnowIsRefused() {
        val error = initialize("nobody")!!
        // An app id never added to the gateway fails with SERVER_ERROR and a message containing
        // "not registered".
        assertEquals(Response.SERVER_ERROR, error.code)
        assertTrue(error.message!!.contains("not registered"))
    }

    @Test
    fun observerDataAndServerPushesReachObserversEventHandlersAndTheReport() {
        // Each is kept with whether it was called on the main thread.
        val messages = LinkedBlockingQueue<Pair<ObserverMessage, Boolean>>()
        val events = LinkedBlockingQueue<Pair<GamebaseEventMessage, Boolean>>()
        ObserverManager.instance.addObserver(Observer { messages.add(it!! to Looper.getMainLooper().isCurrentThread) })
        GamebaseEventHandlerManager.addEventHandler { events.add(it to Looper.getMainLooper().isCurrentThread) }
        assertNull(initialize("app-2"))

        // One observer push yields both an observer message of type heartbeat carrying code 6 and
        // an event whose extras hold the pushed user id.
        gateway.pushObserver("heartbeat", 6, "invalid member", JSONObject().put("userId", "u-1"))
        // Waiting runs the main looper, on which both deliveries must come, as checked below.
        awaitOnMainUntil { messages.isNotEmpty() && events.isNotEmpty() }
        val (message, messageOnMain) = messages.single()
        assertEquals("heartbeat", message.type)
        assertEquals(6, message.data!!["code"])
        val (event, eventOnMain) = events.single()
        assertEquals("observerHeartbeat", event.category)
        assertEquals("u-1", JSONObject(event.data!!).getJSONObject("extras").getString("userId"))
        // Observers and event handlers are both called on the main thread.
        assertTrue(messageOnMain && eventOnMain)
        gateway.pushServerPush("appKickout")
        // The report logs the invalid-member observer code and the kickout push; the wait ends
        // once bodies containing both codes have reached the collector.
        awaitOnMainUntil { listOf("OBSERVER_INVALID_MEMBER", "APP_KICKOUT").all { code -> collector.records.any { it.getString("body").contains(code) } } }
    }
}
