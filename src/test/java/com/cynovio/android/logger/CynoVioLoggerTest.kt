/*
 * Drives the logger end to end against a local stub collector, covering initialization order,
 * sending, saving while offline and resending. Listener callbacks go into a blocking queue that
 * the tests poll, so each assert waits for work done off the test thread. The first test checks
 * that the SDK must start before the logger. It also checks that a global attribute and the app
 * key reach every sent record, and that a record saved while the collector is down is sent only
 * once a network callback fires. The second test builds the logger core twice under one app key:
 * records saved by the first instance are sent by the second.
 */
package com.cynovio.android.logger

import android.net.ConnectivityManager
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.filter.LogFilter
import com.cynovio.android.stubs.LogCollectorServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CynoVioLoggerTest {
    /**
     * Callbacks may arrive on other threads, and the blocking queue lets the test wait for each
     * outcome in turn.
     */
    private val events = LinkedBlockingQueue<String>()

    /**
     * Returns null if nothing arrives within 20 seconds, so the equality check that follows fails
     * instead of hanging.
     */
    private fun nextEvent() = events.poll(20, TimeUnit.SECONDS)

    private fun record(body: String) = LogRecord.builder().setLevel(LogLevel.INFO).setBody(body).build()

    /** Each outcome with the body of the record it names; a listener as a game writes it, the record non-null. */
    private val listener = object : LogEventListener {
        override fun onSuccess(logData: LogRecord) { events.add("success ${logData.body}") }
        override fun onFailure(logData: LogRecord, e: Exception) { events.add("failure ${logData.body}") }
        override fun onFiltered(logData: LogRecord, logFilter: LogFilter) { events.add("filtered") }
        override fun onSaved(logData: LogRecord) { events.add("saved ${logData.body}") }
    }

    @Test
    fun sendsRecordsAndKeepsWhatTheCollectorCannotTakeUntilTheNetworkReturns() {
        val collector = LogCollectorServer()
        System.setProperty("cynovio.logger.url", collector.start())
        val configuration = CynoVioLoggerConfiguration.builder().setAppKey("app-one").build()
        // The logger refuses to initialize with IllegalStateException while the SDK has no
        // context; the same configuration succeeds once the SDK is initialized below.
        assertThrows(IllegalStateException::class.java) { CynoVioLogger.initialize(configuration) }

        val context = RuntimeEnvironment.getApplication()
        CynoVioSdk.initialize(context)
        CynoVioLogger.initialize(configuration)
        CynoVioLogger.addLogEventListener(listener)
        CynoVioLogger.setGlobalAttribute("player", "p-1")
        CynoVioLogger.log(record("first"))
        CynoVioLogger.log(record("second"))
        // The two sends may finish in either order, so outcomes are compared as sets and bodies
        // after sorting.
        assertEquals(setOf("success first", "success second"), setOf(nextEvent(), nextEvent()))
        assertEquals(listOf("first", "second"), collector.records.map { it.getString("body") }.sorted())
        // The global attribute, and the configured app key stored as projectName, appear in every
        // record the collector got.
        assertEquals(setOf("p-1"), collector.records.map { it.getString("player") }.toSet())
        assertEquals(setOf("app-one"), collector.records.map { it.getString("projectName") }.toSet())

        collector.stop()
        // With the collector stopped, the record is reported as saved rather than failed.
        CynoVioLogger.log(record("offline"))
        assertEquals("saved offline", nextEvent())
        collector.start()
        // Restarting the collector alone triggers no resend, so no event arrives for half a
        // second.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS))

        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Firing onAvailable on each registered network callback is what sends the saved record,
        // which is then reported as a success with its body.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertEquals("success offline", nextEvent())
        assertEquals("offline", collector.records.last().getString("body"))
    }

    @Test
    fun recordsKeptByAnEarlierRunReachTheListenersWithTheirBodiesWhenTheNextRunSendsThem() {
        val collector = LogCollectorServer()
        System.setProperty("cynovio.logger.url", collector.start())
        // Starting and then stopping gives the address the logger will use while leaving the
        // collector unreachable, so both records below are saved.
        collector.stop()
        val context = RuntimeEnvironment.getApplication()
        CynoVioSdk.initialize(context)
        // Built directly, with the same app key that the next instance uses.
        val earlierRun = CynoVioLoggerCore(context, "app-kept", ServiceZone.REAL, true)
        earlierRun.addLogEventListener(listener)
        earlierRun.log(record("kept one"))
        earlierRun.log(record("kept two"))
        assertEquals(setOf("saved kept one", "saved kept two"), setOf(nextEvent(), nextEvent()))

        // The next start of the app builds the logger again; its first send also sends what was kept.
        collector.start()
        val nextRun = CynoVioLoggerCore(context, "app-kept", ServiceZone.REAL, true)
        nextRun.addLogEventListener(listener)
        nextRun.log(record("new"))
        // Three successes arrive: the new record plus both kept ones, each reported with its own
        // body; their order is not fixed, hence the set.
        assertEquals(setOf("success new", "success kept one", "success kept two"), setOf(nextEvent(), nextEvent(), nextEvent()))
        assertEquals(listOf("kept one", "kept two", "new"), collector.records.map { it.getString("body") }.sorted())
    }
}
