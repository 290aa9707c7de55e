/*
 * Runs the store purchase service under Robolectric against a stub billing server, a stub log
 * collector and a stubbed store client. setUp points the service at the stubs through system
 * properties and registers three server products, only two of which the store prices. Only after
 * that does it build the service, whose purchase updates land in a queue. Each test drives the
 * service and waits on that queue or on a result callback. tearDown shuts the service down before
 * stopping both servers.
 */
package com.cynovio.android.iap.google

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.s
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.BillingResult
import com.cynovio.android.iap.IapCallbacks
import com.cynovio.android.iap.IapServices
import com.cynovio.android.iap.ProductPurchaseInfo
import com.cynovio.android.iap.Purchase
import com.cynovio.android.iap.PurchaseResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapServiceConfiguration
import com.cynovio.android.iap.PurchaseQueryOptions
import com.cynovio.android.stubs.BillingServer
import com.cynovio.android.stubs.LogCollectorServer
import org.junit.After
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GoogleIapServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val collector = LogCollectorServer()
    /**
     * Started once per test, because JUnit makes a new instance for each test.
     */
    private val server = BillingServer.start(APP_KEY, context.packageName)
    private val store = BillingClient(context) { _, _ -> }
    /**
     * Filled by the purchases-updated listener; purchase() takes one list from it per call.
     */
    private val updates = LinkedBlockingQueue<List<PurchaseResult>>()
    private lateinit var service: IapService

    @Before
    fun setUp() {
        System.setProperty("cynovio.logger.url", collector.start())
        System.setProperty("cynovio.iap.url", server.baseUrl)
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kr")
        server.setCountryCode("KR")
        server.addProduct("gem_100", "CONSUMABLE", "100 gems")
        server.addProduct("vip_month", "AUTO_RENEWABLE", "VIP pass")
        // Known to the server but never added to the store, so it comes back as an invalid
        // product.
        server.addProduct("retired", "CONSUMABLE", "not sold by the store")
        // Prices are in micros: 1_990_000 is 1.99 USD.
        BillingClient.addProduct(s("gem_100", ProductType.INAPP, 1_990_000, "USD"))
        BillingClient.addProduct(s("vip_month", ProductType.SUBS, 4_990_000, "USD"))
        CynoVioSdk.setUserId(USER)
        service = IapServices.newService(IapServiceConfiguration.newBuilder(context).setAppKey(APP_KEY).setStoreCode("GG").setServiceZone(ServiceZone.REAL).setPurchasesUpdatedListener { updates.add(it) }.build())
    }

    @After
    fun tearDown() {
        service.shutdown()
        server.stop()
        collector.stop()
    }

    /**
     * Idles the main looper before each poll so that callbacks posted to it run. It gives up with
     * an AssertionError after 2000 polls of 10 ms each, about 20 seconds of waiting.
     */
    private fun <T> await(answers: LinkedBlockingQueue<T>): T {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            answers.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no answer")
    }

    /**
     * Fails unless the callback reports success, then forces the value to be non-null, so a
     * successful answer with no value also fails.
     */
    private fun <T> ask(call: (IapCallbacks.ResultCallback<T>) -> Unit): T {
        val answers = LinkedBlockingQueue<Pair<BillingResult, T?>>()
        call(IapCallbacks.ResultCallback { result, value -> answers.add(result to value) })
        val (result, value) = await(answers)
        assertTrue(result.toString(), result.isSuccess)
        return value!!
    }

    /**
     * single() fails unless the first update list holds exactly one result.
     */
    private fun purchase(productId: String): PurchaseResult {
        val info = ProductPurchaseInfo.newBuilder().setProductId(productId).setExtra("gamebasePayload", PAYLOAD).build()
        service.purchase(Robolectric.buildActivity(Activity::class.java).get(), info)
        return await(updates).single()
    }

    /**
     * The store stub and the server both have to see the token as paid. Marking it paid in the
     * store alone leaves the server unable to verify it, which gives the 2003 case below.
     */
    private fun buyPaid(productId: String, token: String): Purchase {
        BillingClient.setPaid(token)
        server.setPaid(token, productId)
        val result = purchase(productId)
        assertTrue(result.toString(), result.isSuccess)
        return result.purchase!!
    }

    @Test
    fun purchaseWithTheStoreUnpaidIsRefused() {
        val result = purchase("gem_100")

        // Nothing was marked paid, so the store stub answers as if the user cancelled.
        assertEquals(BillingResponseCode.USER_CANCELED, result.code)
        assertNull(result.purchase)
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndDeliveredWithItsPaymentSeqAndGamebasePayload() {
        val purchase = buyPaid("gem_100", "token-1")

        assertEquals("gem_100", purchase.productId)
        assertTrue(purchase.paymentSeq.startsWith("seq-"))
        assertEquals(PAYLOAD, purchase.getExtra("gamebasePayload"))
        // An empty in-app list shows that the consumable was consumed after verification.
        assertEquals(emptyList<Any>(), store.queryPurchases(ProductType.INAPP))
    }

    @Test
    fun queryProductsGivesTheStoresPricesAndTheInvalidProductsApart() {
        val products = ask { service.queryProducts(it) }

        // first holds the products the store prices, in the server's order; second holds the
        // product the store lacks.
        assertEquals(listOf("gem_100", "vip_month"), products.first.map { it.productId })
        assertEquals(1_990_000L, products.first[0].priceAmountMicros)
        assertEquals(listOf("retired"), products.second.map { it.productId })
    }

    @Test
    fun subscribedProductIsAcknowledgedAndInTheSubscriptionsStatus() {
        buyPaid("vip_month", "token-2")

        val subscriptions = ask { service.querySubscriptionsStatus(it) }

        assertEquals(listOf("vip_month"), subscriptions.map { it.productId })
        // A subscription is acknowledged, not consumed, so it stays in the store's list.
        assertTrue(store.queryPurchases(ProductType.SUBS).single().isAcknowledged)
    }

    @Test
    fun verifiedPurchaseIsAmongActivatedPurchases() {
        val purchase = buyPaid("gem_100", "token-3")

        val activated = ask { service.queryActivatedPurchases(PurchaseQueryOptions.newBuilder().setAllStores(true).build(), it) }

        // The paymentId from the purchase update matches the one the server lists.
        assertEquals(listOf(purchase.paymentId), activated.map { it.paymentId })
    }

    @Test
    fun storePurchaseLeftUnverifiedIsReprocessedIntoTheConsumablePurchases() {
        BillingClient.setPaid("token-4")
        // The token is paid in the store but not on the server, so the purchase fails with code
        // 2003 and the token stays unconsumed in the store.
        assertEquals(2003, purchase("gem_100").code)
        // From here on, the server can verify the leftover token.
        server.setPaid("token-4", "gem_100")

        val consumable = ask { service.queryConsumablePurchases(PurchaseQueryOptions.newBuilder().build(), it) }

        // Querying consumables picks up the leftover token and finishes it, as the empty in-app
        // list afterwards shows.
        assertEquals(listOf("token-4"), consumable.map { it.purchaseToken })
        assertEquals(emptyList<Any>(), store.queryPurchases(ProductType.INAPP))
    }

    private companion object {
        const val APP_KEY = "test-app-key"
        const val USER = "user-1"
        /**
         * Sent as the gamebasePayload extra and expected back unchanged on the verified purchase.
         */
        const val PAYLOAD = "{\"gamebaseProductId\":\"p1\"}"
    }
}
