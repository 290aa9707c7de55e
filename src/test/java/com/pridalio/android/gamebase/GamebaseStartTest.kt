/*
 * Checks what the core holds once its init provider has started it, and what the internal report
 * sends to the collector. A fresh stub collector starts before each test, so the core started by
 * the provider logs to it, and it stops after the test. One test gives the report a stability
 * setting and checks exactly which reports arrive. Another holds the manager's lock while the
 * report starts, to show that reports made during that start are still sent.
 */
package com.pridalio.android.gamebase

import com.cynovio.android.logger.LoggerManager
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GamebaseStartTest {
    private val collector = LogCollectorServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // The collector address must be set before the provider runs.
        System.setProperty("cynovio.logger.url", collector.start())
        app.contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
    }

    @After
    fun stop() {
        collector.stop()
    }

    @Test
    fun theHostStartsTheCoreWithItsContextReportAndPreferences() {
        val core = GamebaseCore.getInstance()
        assertNotNull(core.context)
        assertNotNull(core.internalReport)
        // An encrypted preference reads back unchanged once the core has started.
        PreferencesUtil.putEncryptedString("start", "kept")
        assertEquals("kept", PreferencesUtil.getEncryptedString("start", null))
    }

    @Test
    fun wrongUsageAndVersionReportsReachTheCollectorAndALowerLevelDoesNot() {
        GamebaseCore.getInstance().updateInternalReport(LaunchingStability("report-key", 1, true, false, "INFO"), null)
        val report = GamebaseCore.getInstance().internalReport!!
        // Only the two function names checked below may arrive, so this call's report must stay
        // out of the collector.
        report.onTaaResetUserLevel("3")
        purchaseStabilityCodeFuncWithException("Purchase.requestPurchase", "no itemSeq")
        reportVersionMismatched("AuthGoogle", "adapter 2.0.0")
        awaitOnMainUntil { collector.records.size >= 2 }
        // After the first two records arrive, the looper runs one more second so that any late
        // third record would be caught.
        val settled = System.currentTimeMillis() + 1000
        runMainLooperWhile { System.currentTimeMillis() < settled }
        val records = collector.records
        assertEquals(setOf("Purchase.requestPurchase", "AuthGoogle"), records.map { it.getString("GBFunctionName") }.toSet())
        records.forEach {
            // The version mismatch report uses the same wrong-usage body as the purchase one, and
            // both carry device model and game id fields.
            assertEquals("GB_COMMON_WRONG_USAGE", it.getString("body"))
            assertTrue(it.has("GBDeviceModel") && it.has("GBGameID"))
        }
    }

    @Test
    fun reportsMadeWhileTheReportStartsEachWaitFiveSecondsForIt() {
        // While this lock is held the report's logger cannot start, so the three reports below are
        // made before it exists.
        synchronized(LoggerManager.getInstance()) { // holds the report's start at its logger
            GamebaseCore.getInstance().updateInternalReport(LaunchingStability("slow-key", 1, true, false, "INFO"), null)
            repeat(3) { purchaseStabilityCodeFuncWithException("Purchase.requestPurchase", "call $it") }
            // Three seconds of looper time stay under the five seconds each report waits, so none
            // is dropped before the lock is released.
            val started = System.currentTimeMillis() + 3000
            runMainLooperWhile { System.currentTimeMillis() < started }
        }
        // After the release, all three records reach the collector.
        awaitOnMainUntil { collector.records.size >= 3 }
    }
}
