/*
 * Exercises the named-logger API, where the manager creates loggers keyed by app key and each
 * logger reports a record's progress to a listener: first logging, then logged or failed. A stub
 * collector is started before each test and stopped after it. Its address is passed through the
 * system property the logger reads. The tests cover a duplicate key, a leveled send with fields, a
 * refused record, a malformed address and level ordering.
 */
package com.cynovio.android.logger

import com.cynovio.android.logger.filter.LogFilter
import com.cynovio.android.stubs.LogCollectorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoggerManagerTest {
    private val collector = LogCollectorServer()
    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<String>()
    /**
     * Records the body when a send starts and the level when it ends, so a test can check both
     * ends of one send.
     */
    private val listener = object : Logger.LoggerListener {
        override fun onLogging(logger: Logger, record: LogRecord) { events.add("logging ${record.body}") }
        override fun onLogged(logger: Logger, record: LogRecord) { events.add("logged ${record.logLevel}") }
        override fun onFailed(logger: Logger, record: LogRecord, e: Exception) { events.add("failed ${record.logLevel}") }
        override fun onFiltered(logger: Logger, record: LogRecord, logFilter: LogFilter) { events.add("filtered") }
    }

    @Before
    fun startCollector() {
        System.setProperty("cynovio.logger.url", collector.start())
    }

    @After
    fun stopCollector() {
        collector.stop()
    }

    private fun nextEvent() = events.poll(20, TimeUnit.SECONDS)

    private fun config(appKey: String) = LoggerConfig.ConfigBuilder().setAppKey(appKey).build()

    @Test
    fun namedLoggersSendLeveledRecordsAndADuplicateAppKeyIsRefused() {
        val manager = LoggerManager.getInstance()
        val logger = manager.createLogger(context, config("named-one"))
        manager.createLogger(context, config("named-two"))
        // Creating a second logger under an app key already in use throws IllegalStateException,
        // and getLogger still returns the first one.
        assertThrows(IllegalStateException::class.java) { manager.createLogger(context, config("named-one")) }
        assertSame(logger, manager.getLogger("named-one"))

        logger.setListener(listener)
        logger.setField("stage", "3")
        // The log type, each map entry and the field set earlier all arrive as top-level keys of
        // the one record sent, and the integer stays an integer.
        logger.warn("GAME", "low memory", mapOf("free" to 12))
        assertEquals("logging low memory", nextEvent())
        assertEquals("logged WARN", nextEvent())
        val sent = collector.records.single()
        assertEquals("GAME", sent.getString("logType"))
        assertEquals(12, sent.getInt("free"))
        assertEquals("3", sent.getString("stage"))
    }

    @Test
    fun aRecordTheCollectorRefusesIsReportedFailed() {
        val logger = LoggerManager.getInstance().createLogger(context, config("refused"))
        logger.setListener(listener)
        // Unlike the warn case, the body here is empty; the collector refuses this record, and the
        // listener gets onFailed with the ERROR level.
        logger.error("GAME", "", null)
        // The trailing space is the empty body after the prefix.
        assertEquals("logging ", nextEvent())
        assertEquals("failed ERROR", nextEvent())
    }

    @Test
    fun aLoggerWithAnAddressThatIsNotAUrlIsNotMadeAndTheKeyStaysFree() {
        // setProperty returns the previous address, which is kept so it can be restored.
        val address = System.setProperty("cynovio.logger.url", "not a url")
        // An address that is not a URL makes createLogger return null rather than throw, and it
        // does not claim the app key, so the same key works once the address is valid again.
        assertNull(LoggerManager.getInstance().createLogger(context, config("bad-address")))
        System.setProperty("cynovio.logger.url", address)
        assertNotNull(LoggerManager.getInstance().createLogger(context, config("bad-address")))
    }

    @Test
    fun aLevelIsHigherOrEqualToItselfAndToLowerLevels() {
        // ERROR counts as at or above DEBUG but not the reverse, and a level counts as at or above
        // itself.
        assertTrue(LogLevel.ERROR.isHigherOrEqual(LogLevel.DEBUG))
        assertTrue(LogLevel.WARN.isHigherOrEqual(LogLevel.WARN))
        assertFalse(LogLevel.DEBUG.isHigherOrEqual(LogLevel.ERROR))
    }
}
