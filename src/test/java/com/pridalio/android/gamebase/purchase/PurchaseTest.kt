/*
 * Drives the purchase module under Robolectric against a log collector, a billing server and a
 * gateway, each started lazily once per JVM and reached through a system property. Every test
 * initializes GamebaseCore for app-iap and then calls the purchasable adapter through await, which
 * runs the main looper until a callback answers. A purchase yields a receipt only when both
 * BillingClient and the billing server treat its token as paid.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.awaitOnMain
import com.pridalio.android.gamebase.awaitOnMainUntil
import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.s
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.stubs.BillingServer
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.result.GamebaseResult
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.stubs.GatewayServer
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
class PurchaseTest {
    companion object {
        private const val APP_KEY = "iap-app-key"
        /**
         * The property must be set before the SDK initializes, which start() ensures by touching
         * each server first.
         */
        private val collector by lazy { LogCollectorServer().also { System.setProperty("cynovio.logger.url", it.start()) } }
        /**
         * All three products exist on the server, but only gem_100 and vip_month exist on
         * BillingClient, so retired comes back as invalid. Prices are in micros, so 1_990_000 is
         * read back as 1.99.
         */
        private val billing by lazy {
            BillingServer.start(APP_KEY, "com.pridalio.android.gamebase").apply {
                System.setProperty("cynovio.iap.url", baseUrl)
                setCountryCode("KR")
                addProduct("gem_100", "CONSUMABLE", "100 gems")
                addProduct("vip_month", "AUTO_RENEWABLE", "VIP pass")
                addProduct("retired", "CONSUMABLE", "not sold by the store")
                BillingClient.addProduct(s("gem_100", ProductType.INAPP, 1_990_000, "USD"))
                BillingClient.addProduct(s("vip_month", ProductType.SUBS, 4_990_000, "USD"))
            }
        }
        private val gateway by lazy {
            GatewayServer().apply {
                System.setProperty("gamebase.gateway.url", startServer())
                // Launching gives the app key and a store id only for GG, so store ONE is left
                // unconfigured.
                addApp("app-iap", JSONObject("""{"launching": {}, "tcProduct": {"iap": {"appKey": "$APP_KEY", "storeIds": {"GG": "gg-1"}}}}"""))
                // Two gateway items share market item gem_100, one on sale and one not, and the
                // gateway test relies on both.
                for ((id, onSale) in listOf("gb-gem" to true, "gb-old" to false)) {
                    addItem("app-iap", JSONObject().put("gamebaseProductId", id).put("itemSeq", 1).put("marketItemId", "gem_100").put("storeCode", "GG").put("onSale", onSale))
                }
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val iap get() = GamebaseCore.getInstance().purchase.purchasable!!

    @Before
    fun start() {
        // Reading one member of each lazy server starts it and sets its property before
        // initialization.
        collector.records
        billing.baseUrl
        gateway.requests
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kr")
        // Acquiring these authorities makes Robolectric create the init providers, as a device
        // does at app start.
        app.contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        app.contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebasepurchaseinitprovider")
        CynoVioSdk.setUserId("user-1")
        // The callback's nullable exception is wrapped in a list so that await can carry a null
        // answer, and the assertion requires that null.
        assertNull(await { answer -> GamebaseCore.getInstance().initialize(activity, GamebaseConfiguration("app-iap", "1.0"), GamebaseCallback { answer(listOf(it)) }) }[0])
    }

    private fun <T> await(call: ((T) -> Unit) -> Unit): T = awaitOnMain(call)

    /**
     * Runs the main looper until an answer is queued, so the poll below cannot return null.
     */
    private fun <T> poll(answers: LinkedBlockingQueue<T>): T {
        awaitOnMainUntil { answers.isNotEmpty() }
        return answers.poll()!!
    }

    /** The receipts of the game's purchaseUpdated events. */
    private fun purchaseUpdates() = LinkedBlockingQueue<JSONObject>().also { updates ->
        GamebaseEventHandlerManager.addEventHandler { if (it.category == "purchaseUpdated") updates.add(JSONObject(it.data!!)) }
    }

    /**
     * Pays on both sides, then buys; first!! fails the test if the purchase reported an error.
     */
    private fun buyPaid(marketItemId: String, token: String): PurchasableReceipt {
        BillingClient.setPaid(token)
        billing.setPaid(token, marketItemId)
        return buy(marketItemId).first!!
    }

    private fun buy(marketItemId: String): Pair<PurchasableReceipt?, GamebaseException?> =
        await { answer -> iap.purchase(activity, "GG", marketItemId, "gb-gem", JSONObject(), "dev") { r, e -> answer(r to e) } }

    @Test
    fun purchasesGoThroughTheStoreAndComeBackAsReceipts() {
        val (items, invalidItems) = await { answer -> iap.requestProductDetails(activity, "GG") { p, i, _ -> answer(p to i) } }
        assertEquals(listOf("gem_100" to 1.99f, "vip_month" to 4.99f), items!!.map { it.marketItemId to it.price })
        assertEquals(listOf("retired"), invalidItems!!.map { it.marketItemId })

        // A store that launching did not set up answers, and frees the purchase for the next.
        assertEquals(4201, await<Pair<PurchasableReceipt?, GamebaseException?>> { answer ->
            iap.purchase(activity, "ONE", "gem_100", "gb-gem", JSONObject(), "dev") { r, e -> answer(r to e) } }.second!!.code)

        // The store at its default leaves it unpaid; a second purchase meanwhile is refused.
        val unpaid = LinkedBlockingQueue<Pair<PurchasableReceipt?, GamebaseException?>>()
        // This purchase stays pending because nothing is paid. An overlapping buy is therefore
        // refused with 4003, and the pending purchase then ends with 4002.
        iap.purchase(activity, "GG", items[0].itemSeq, JSONObject()) { r, e -> unpaid.add(r to e) }
        assertEquals(4003, buy("gem_100").second!!.code)
        assertEquals(4002, poll(unpaid).second!!.code)

        val receipt = buyPaid("gem_100", "token-1")
        assertTrue(receipt.paymentSeq!!.startsWith("seq-"))
        assertEquals("gb-gem", receipt.gamebaseProductId)

        // The paid consumable must appear among both the activated and the consumable purchases.
        val activated = await { answer -> iap.requestActivatedPurchases(activity, "GG", PurchasableConfiguration()) { r, _ -> answer(r!!) } }
        assertTrue(activated.any { it.paymentSeq == receipt.paymentSeq })
        val consumable = await { answer -> iap.requestConsumablePurchases(activity, "GG", PurchasableConfiguration()) { r, _ -> answer(r!!) } }
        assertTrue(consumable.any { it.paymentSeq == receipt.paymentSeq })

        // The server expires token-5. With includeExpired false only token-3 is listed, and with
        // true both are listed in purchase order.
        buyPaid("vip_month", "token-3")
        buyPaid("vip_month", "token-5")
        billing.expire("token-5")
        for ((includeExpired, tokens) in listOf(false to listOf("token-3"), true to listOf("token-3", "token-5"))) {
            val subscriptions = await { answer -> iap.requestSubscriptionsStatus(activity, "GG", PurchasableConfiguration(false, includeExpired)) { r, _ -> answer(r!!) } }
            assertEquals(tokens, subscriptions.map { it.purchaseToken })
        }
    }

    @Test
    fun aStoreBroadcastDuringAPurchaseLeavesThePurchaseItsOwnOutcome() {
        val updates = purchaseUpdates()
        buyPaid("gem_100", "token-4")
        val second = LinkedBlockingQueue<Pair<PurchasableReceipt?, GamebaseException?>>()
        iap.purchase(activity, "GG", "gem_100", "gb-gem", JSONObject(), "dev") { r, e -> second.add(r to e) }
        // The store broadcast arrives while the second purchase is still open. That purchase must
        // still answer with its own 4002, and the update for token-4 must still reach the game.
        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED"))

        assertEquals(4002, poll(second).second!!.code)
        // Updates for other tokens may arrive first, and the loop skips them until token-4
        // appears.
        while (poll(updates).getString("purchaseToken") != "token-4") continue
    }

    @Test
    fun storePurchaseVerifiedLaterReachesTheGameOnTheStoresBroadcast() {
        val updates = purchaseUpdates()
        // Only the store side is paid, so the purchase answers 4201. Paying on the server
        // afterwards lets the broadcast deliver a purchaseUpdated event for token-2.
        BillingClient.setPaid("token-2")
        assertEquals(4201, buy("gem_100").second!!.code)
        billing.setPaid("token-2", "gem_100")

        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED"))

        while (poll(updates).getString("purchaseToken") != "token-2") continue
    }

    @Test
    fun itemsAreLookedUpOnTheGateway() = runBlocking {
        val purchase = GamebaseCore.getInstance().purchase
        val webSocket = GamebaseCore.getInstance().webSocket
        // ONLY_VALID drops gb-old, which is not on sale, while ALL keeps it. requestProduct still
        // finds gb-old by id, and both items share gem_100.
        assertEquals(listOf("gb-gem"), purchase.requestItemList(webSocket, RequestItemType.ONLY_VALID).first!!.map { it.gamebaseProductId })
        assertEquals(listOf("gb-gem", "gb-old"), purchase.requestItemList(webSocket, RequestItemType.ALL).first!!.map { it.gamebaseProductId })
        assertEquals("gb-old", ((purchase.requestProduct(webSocket, "gb-old") as GamebaseResult.Success).value)!!.gamebaseProductId)
        assertEquals(2, (purchase.requestProductsWithMarketItemId(webSocket, "gem_100") as GamebaseResult.Success).value!!.size)
    }
}
