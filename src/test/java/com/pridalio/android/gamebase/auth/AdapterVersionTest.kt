/*
 * Checks that when launching data names the oldidp provider, whose adapter is of another version,
 * initialize fails with code 1. It also checks that a report is sent whose function name starts
 * with Check Auth Adapter Version. Both stub servers are started here, and their addresses are set
 * before the init provider starts the core.
 */
package com.pridalio.android.gamebase.auth

import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.awaitOnMain
import com.pridalio.android.gamebase.awaitOnMainUntil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.stubs.GatewayServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterVersionTest {
    @Test
    fun anAdapterOfAnotherVersionIsRefusedAndReported() {
        val collector = LogCollectorServer()
        System.setProperty("cynovio.logger.url", collector.start())
        val gateway = GatewayServer()
        System.setProperty("gamebase.gateway.url", gateway.startServer())
        // The only idP named is oldidp, and a stability section is included so that the internal
        // report is configured.
        gateway.addApp("old-app", JSONObject("""{"launching": {"app": {"idP": {"oldidp": {"clientId": "old"}}}, "tcgbClient": {"stability":
            {"appKey": "report-key", "appKeyVersion": 1, "isUseFlag": true, "isUseFlagSpecificUser": false, "logLevel": "INFO"}}}}"""))
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        val error = awaitOnMain<GamebaseException?> { done -> GamebaseCore.getInstance().initialize(null, GamebaseConfiguration("old-app", "1.0"), GamebaseCallback { done(it) }) }
        assertEquals(1, error!!.code)
        // Keeps the main looper running until the collector holds the adapter version report.
        awaitOnMainUntil { collector.records.any { it.optString("GBFunctionName").startsWith("Check Auth Adapter Version") } }
    }
}
