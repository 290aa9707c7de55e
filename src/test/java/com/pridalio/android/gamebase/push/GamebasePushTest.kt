/*
 * Tests the push module under Robolectric. Before each test, the log collector and gateway start
 * once per JVM, push-app is registered with a stability block and an FCM push product, and
 * GamebaseCore is initialized. The tests cover token registration, query and unregistration,
 * notification channels and options restored by the push init provider, event delivery for
 * received and clicked messages, and FCM resource validation. Collector records serve as proof
 * that asynchronous work has finished.
 */
package com.pridalio.android.gamebase.push

import com.pridalio.android.gamebase.awaitOnMain
import com.pridalio.android.gamebase.awaitOnMainUntil
import android.app.Activity
import android.app.NotificationManager
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.fcm.PushFcm
import com.pridalio.android.gamebase.stubs.GatewayServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class GamebasePushTest {
    companion object {
        private val collector by lazy { LogCollectorServer().also { System.setProperty("cynovio.logger.url", it.start()) } }
        private val gateway by lazy { GatewayServer().also { System.setProperty("gamebase.gateway.url", it.startServer()) } }
        /**
         * With this stability block in launching, the tests can await log records such as
         * GB_PUSH_REGISTER_SUCCESS on the collector.
         */
        private const val STABILITY = """{"appKey": "report-key", "appKeyVersion": 1, "isUseFlag": true, "isUseFlagSpecificUser": false, "logLevel": "INFO"}"""
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun start() {
        collector.records
        app.contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        // Acquiring both authorities makes Robolectric create the core and push init providers
        // before initialize.
        app.contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebasepushinitprovider")
        gateway.addApp("push-app", JSONObject("""{"launching": {"tcgbClient": {"stability": $STABILITY}},
            "tcProduct": {"push": {"appKey": "push-key", "pushType": "FCM"}}}"""))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The await type is the nullable exception itself, so a null answer means the start
        // succeeded.
        assertNull(await<GamebaseException> { done -> GamebaseCore.getInstance().initialize(activity, GamebaseConfiguration("push-app", "1.0"), GamebaseCallback { done(it) }) })
    }

    private fun <T> await(call: ((T?) -> Unit) -> Unit): T? = awaitOnMain(call)

    /**
     * Runs the main looper until some collector record's text contains the string, then returns
     * the first such record.
     */
    private fun awaitRecord(text: String): JSONObject {
        awaitOnMainUntil { collector.records.any { it.toString().contains(text) } }
        return collector.records.first { it.toString().contains(text) }
    }

    @Test
    fun tokenIsRegisteredQueriedAndUnregisteredAndOptionsComeBackAfterARestart() {
        val core = GamebaseCore.getInstance()
        val push = core.pushAdapter!!
        val options = GamebaseNotificationOptions(foregroundEnabled = false, priority = 1)
        // The three flags set push, ad agreement and night ad agreement, as the query reads back.
        // The options are non-default so that their return after a restart can be told apart.
        assertNull(await<GamebaseException> { done -> core.registerPush(activity, PushConfiguration(true, true, false, null), options, GamebaseCallback { done(it) }) })
        awaitRecord("GB_PUSH_REGISTER_SUCCESS")

        // A failed query throws its error from the callback rather than answering null.
        val configuration = await<PushConfiguration> { done -> push.queryPush(activity) { c, e -> done(c ?: throw e!!) } }!!
        assertEquals(listOf(true, true, false), listOf(configuration.pushEnabled, configuration.adAgreement, configuration.adAgreementNight))
        assertEquals(Gamebase.getDisplayLanguageCode(), configuration.displayLanguageCode)
        // The token info is read as JSON text. unregisterToken must answer the same token, after
        // which a token query fails with 5101.
        val tokenInfo = await<String> { done -> push.queryTokenInfo(activity) { t, e -> done(t?.toString() ?: throw e!!) } }!!
        val token = JSONObject(tokenInfo).getString("token")
        assertEquals("FCM", JSONObject(tokenInfo).getString("pushType"))
        assertEquals(token, await<String> { done -> push.unregisterToken(activity) { t, e -> done(t ?: throw e!!) } })
        assertEquals(5101, await<GamebaseException> { done -> push.queryTokenInfo(activity) { _, e -> done(e) } }!!.code)

        push.createNotificationChannel(app)
        assertEquals(1, app.getSystemService(NotificationManager::class.java)!!.notificationChannels.size)

        assertFalse(push.getNotificationOptions(app).foregroundEnabled)
        com.cynovio.android.push.notification.CynoVioNotification.setNotificationOptions(app, com.cynovio.android.push.notification.NotificationOptions.defaultOptions()) // a new process: the push SDK has its defaults
        assertTrue(push.getNotificationOptions(app).foregroundEnabled)
        // Creating the push init provider again stands for a process start. It must restore the
        // options given at registration, compared through toString.
        Robolectric.buildContentProvider(GamebasePushInitProvider::class.java).create()
        assertEquals(options.toString(), push.getNotificationOptions(app).toString())
    }

    @Test
    fun receivedAndClickedMessagesReachTheEventHandlers() {
        // The test polls without waiting, so receive and click must reach the handler before they
        // return.
        val events = LinkedBlockingQueue<GamebaseEventMessage>()
        GamebaseEventHandlerManager.addEventHandler { events.add(it) }
        val message = CynoVioPushMessage("m-1", "Title", "Body", mapOf("k" to "v"))
        // true marks the message as received in the foreground, and the event's extras report it
        // as isForeground.
        com.cynovio.android.push.CynoVioPush.receive(message, true)
        // One click with an action yields two events in order: pushClickMessage, then
        // pushClickAction carrying the message.
        com.cynovio.android.push.notification.CynoVioNotification.click(message, PushAction("REPLY", "a-1", message, "hi"))

        val received = events.poll()!!
        assertEquals("pushReceivedMessage", received.category)
        assertEquals(true, JSONObject(received.data!!).getJSONObject("extras").getBoolean("isForeground"))
        assertEquals("pushClickMessage", events.poll()!!.category)
        val action = events.poll()!!
        assertEquals("pushClickAction", action.category)
        assertEquals("m-1", JSONObject(action.data!!).getJSONObject("message").getString("id"))
    }

    @Test
    fun aStringResourceTheMetaDataNamesAndTheAppLacksIs5999() {
        // Changing this bundle changes the application meta-data that validate reads.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // validate reads a comma-separated list of string resource names. Both names exist in the
        // app here, so it answers null.
        metaData.putString("com.gamebase.sdk.push.firebase.resources_validate", "google_app_id, gcm_defaultSenderId")
        assertNull(PushFcm.validate(app))
        // One missing name makes validate answer 5999 with a message naming that resource.
        metaData.putString("com.gamebase.sdk.push.firebase.resources_validate", "google_app_id, no_such_string")
        val error = PushFcm.validate(app)!!
        assertEquals(5999, error.code)
        assertTrue(error.message!!.contains("no_such_string"))
        // The push initialize only reports it.
        assertNull(GamebaseCore.getInstance().pushAdapter!!.initialize(activity, GamebaseToastPushInitSettings("push-key", "real", "FCM")))
        // The report is a collector record headed Check Push Adapter Validate that includes the
        // missing name.
        assertTrue(awaitRecord("Check Push Adapter Validate").toString().contains("no_such_string"))
    }
}
