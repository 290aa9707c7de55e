package com.pridalio.android.gamebase.start

import android.content.pm.PackageManager
import com.cynovio.android.stubs.BillingServer
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.runMainLooperWhile
import com.pridalio.android.gamebase.stubs.GatewayServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start (README): boots the Android host, here Robolectric, on the SDK's manifest and acquires the
 * authority of every provider it declares, so that the host creates each one as a device does at app
 * start. It prints what started, then keeps running until Enter or the end of standard input.
 */
fun main() {
    val result = JUnitCore.runClasses(SdkHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class SdkHost {
    @Test
    fun start() {
        // Each stand-in server in stubs/ starts here, and its setting (README) points at it.
        val servers = linkedMapOf<String, String>()
        servers["cynovio.logger.url"] = LogCollectorServer().start()
        servers["gamebase.gateway.url"] = GatewayServer().startServer()
        servers["cynovio.iap.url"] = BillingServer.start("iap-app-key", "iap-app-id").baseUrl
        servers.forEach { (setting, url) ->
            System.setProperty(setting, url)
            println("start: stand-in server at $url ($setting)")
        }
        val app = RuntimeEnvironment.getApplication()
        val providers = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        if (providers.isEmpty()) println("start: no provider is declared in the manifest")
        for (provider in providers) {
            for (authority in provider.authority.split(';')) {
                val client = app.contentResolver.acquireContentProviderClient(authority)?.also { it.close() }
                println("start: ${provider.name} created for $authority: ${client != null}")
            }
        }
        val core = GamebaseCore.getInstance()
        println("start: core set up: context ${core.context != null}")
        println("start: internal report built: ${core.internalReport != null} (it sends once launching data gives its stability)")
        println("start: terms built: ${core.terms != null}")
        val pushListener = com.cynovio.android.push.CynoVioPush::class.java.getDeclaredField("receiveListener").apply { isAccessible = true }.get(null)
        println("start: push: the push SDK's message listener set: ${pushListener != null}")
        val purchaseReceiver = shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED") }
        println("start: purchase: store updates receiver registered: $purchaseReceiver")
        val language = GamebaseSystemInfo.getInstance().gamebaseLanguage
        language.waitForInitialization { println("start: language loaded: ${language.isFinishedLoadResource}, display ${language.displayLanguageCode}") }
        println("start: running; press Enter to stop")
        // The main looper runs, as on a device, until Enter or the end of input.
        val input = Thread { readLine() }.apply { start() }
        runMainLooperWhile { input.isAlive }
    }
}
