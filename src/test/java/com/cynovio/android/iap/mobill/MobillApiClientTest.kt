/*
 * Calls the billing API client directly against a stub billing server, with no store involved.
 * Each call is synchronous: it returns the server's answer or throws MobillException, which
 * assertRefused checks by its code. A purchase goes through reserve, then verify with the
 * reservation's paymentSeq, then complete with VERIFY_COMPLETED, and the query tests build on that
 * chain. The server's country is KR and the SIM's is kr unless a test changes the server's.
 */
package com.cynovio.android.iap.mobill

import android.telephony.TelephonyManager
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.Purchase
import com.cynovio.android.iap.PurchaseReservation
import com.cynovio.android.stubs.BillingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobillApiClientTest {
    private lateinit var server: BillingServer
    private lateinit var client: MobillApi

    @Before
    fun setUp() {
        server = BillingServer.start(APP_KEY, APP_ID)
        server.setCountryCode("KR")
        server.addProduct("gem_100", "CONSUMABLE", "100 gems")
        server.addProduct("vip_month", "AUTO_RENEWABLE", "VIP pass")
        // Set before the client is built, and cleared again in tearDown.
        System.setProperty("cynovio.iap.url", server.baseUrl)
        client = newClient(APP_KEY)
    }

    @After
    fun tearDown() {
        System.clearProperty("cynovio.iap.url")
        server.stop()
    }

    private fun newClient(appKey: String): MobillApi {
        val context = RuntimeEnvironment.getApplication()
        // The SIM country kr matches the server's KR; changing only the server's country leads to
        // COUNTRY_MISMATCH.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kr")
        return MobillApiFactory.create(context, appKey, APP_ID, ServiceZone.REAL)
    }

    /**
     * The product type defaults to CONSUMABLE, and a subscription must pass AUTO_RENEWABLE. The
     * placeholder's gamebasePayload comes back as an extra of the verified purchase.
     */
    private fun reserve(productId: String, productType: String = "CONSUMABLE"): PurchaseReservation =
        client.reservePurchase(
            ReservePurchaseRequest.newBuilder().setProductId(productId).setProductType(productType)
                .setPrice(1.99f).setPriceCurrencyCode("USD").setUserId(USER).setPurchaseType("")
                .setDeveloperPayload("dev-payload").setPlaceholder(mapOf("gamebasePayload" to "{\"gamebaseProductId\":\"p1\"}"))
                .build()
        )

    /**
     * Marks the token paid for the reserved product first, then verifies against the reservation's
     * paymentSeq. The transaction id is the token with a GPA. prefix, for example "GPA.token-1".
     */
    private fun verify(reservation: PurchaseReservation, token: String): Purchase {
        server.setPaid(token, reservation.productId)
        return client.verifyPurchase(
            VerifyPurchaseRequest.newBuilder().setPaymentSeq(reservation.paymentSeq).setPurchaseToken(token)
                .setTransactionId("GPA.$token").setUserKey(USER).build()
        )
    }

    /**
     * A verified purchase is not among the activated purchases until this status change.
     */
    private fun complete(purchase: Purchase) = client.changePurchaseStatus(
        ChangePurchaseStatusRequest.newBuilder().setPaymentId(purchase.paymentId).setStatus("VERIFY_COMPLETED").build()
    )

    /**
     * Returns the caught exception so a test can check its cause. Kotlin sees fail as returning
     * normally, so the throw after it is needed for the function to end without a value.
     */
    private fun assertRefused(code: Int, call: () -> Unit): MobillException {
        try {
            call()
        } catch (e: MobillException) {
            assertEquals(e.toString(), code, e.code)
            return e
        }
        fail("not refused")
        throw AssertionError()
    }

    @Test
    fun queryProductsGivesTheServersProductsForThisCountry() {
        val products = client.queryProductDetails(ProductsRequest.newBuilder().setClientCache(false).build())

        // Products come back in the order they were added to the server.
        assertEquals(listOf("gem_100", "vip_month"), products.map { it.productId })
        assertEquals("CONSUMABLE", products[0].productType)
        assertTrue(products.all { it.isSupportedType })
    }

    @Test
    fun productsForAnotherCountryAreRefused() {
        // Only the server's country changes; the SIM still reports kr.
        server.setCountryCode("JP")

        assertRefused(MobillErrors.COUNTRY_MISMATCH.code) {
            client.queryProductDetails(ProductsRequest.newBuilder().setClientCache(false).build())
        }
    }

    @Test
    fun reservePurchaseGivesItsPaymentSeq() {
        val reservation = reserve("gem_100")

        assertTrue(reservation.paymentSeq.isNotEmpty())
        assertEquals("gem_100", reservation.productId)
        assertEquals(APP_KEY, reservation.appKey)
        assertEquals("dev-payload", reservation.developerPayload)
    }

    @Test
    fun reservingAProductTheServerDoesNotKnowIsRefusedWithItsTrace() {
        // The test expects code 2001, with the server's trace as the exception's cause.
        val e = assertRefused(2001) { reserve("no_such_product") }

        assertTrue(e.cause is MobillTraceException)
    }

    @Test
    fun verifyPurchaseOfAReservationGivesThePurchase() {
        val reservation = reserve("gem_100")

        val purchase = verify(reservation, "token-1")

        // The verified purchase keeps the reservation's paymentSeq and the placeholder's payload.
        assertEquals(reservation.paymentSeq, purchase.paymentSeq)
        assertEquals("gem_100", purchase.productId)
        assertEquals(USER, purchase.userId)
        assertEquals("{\"gamebaseProductId\":\"p1\"}", purchase.getExtra("gamebasePayload"))
    }

    @Test
    fun verifyPurchaseV2OfAnUnreservedPurchaseGivesThePurchase() {
        server.setPaid("token-2", "gem_100")

        // There is no reservation here, so the product, price and currency come from this request
        // and the server assigns a paymentSeq.
        val purchase = client.verifyPurchaseV2(
            VerifyPurchaseV2Request.newBuilder().setProductId("gem_100").setPurchaseToken("token-2")
                .setTransactionId("GPA.2").setPrice(0.99f).setPriceCurrencyCode("EUR").setUserKey(USER).build()
        )

        assertEquals("gem_100", purchase.productId)
        assertEquals(0.99f, purchase.price)
        assertEquals("EUR", purchase.priceCurrencyCode)
        assertTrue(purchase.paymentSeq.isNotEmpty())
    }

    @Test
    fun changedPurchaseIsAmongActivatedPurchases() {
        val purchase = verify(reserve("gem_100"), "token-3")
        val request = QueryActivatedPurchasesRequest.Builder().setUserId(USER).setClientCache(false).build()
        // The purchase is verified but not yet completed, so it is not yet activated.
        assertEquals(emptyList<String>(), client.queryActivatedPurchases(request).map { it.paymentId })

        complete(purchase)

        assertEquals(listOf(purchase.paymentId), client.queryActivatedPurchases(request).map { it.paymentId })
    }

    @Test
    fun consumablePurchasesHoldOnlyConsumableProducts() {
        // Both purchases are completed, yet only the consumable product is listed.
        complete(verify(reserve("gem_100"), "token-4"))
        complete(verify(reserve("vip_month", "AUTO_RENEWABLE"), "token-5"))

        val purchases = client.queryConsumablePurchases(
            QueryConsumablePurchasesRequest.Builder().setClientCache(false).setUserId(USER).build()
        )

        assertEquals(listOf("gem_100"), purchases.map { it.productId })
    }

    @Test
    fun subscriptionStatusGivesTheUsersSubscriptions() {
        complete(verify(reserve("vip_month", "AUTO_RENEWABLE"), "token-6"))

        val subscriptions = client.querySubscriptionStatus(
            SubscriptionStatusRequest.newBuilder().setUserId(USER).setClientCache(false).build()
        )

        assertEquals(listOf("vip_month"), subscriptions.map { it.productId })
        // The test expects status code 0 for the new subscription.
        assertEquals(0, subscriptions[0].statusCode)
    }

    @Test
    fun purchaseEventLogReachesTheServer() {
        client.logPurchaseEvent(
            PurchaseEventLog.newBuilder().setStoreCode("GG").setSource("CLIENT").setProductId("gem_100")
                .setState("RESERVED").setStateHistoryType("success").setMessage("[SDK] reserved")
                .setTransactionId(null).setTimestamp(1234L).build()
        )

        // The stub records each event log it receives, and single() requires exactly one. The null
        // transaction id does not stop delivery, and the timestamp arrives unchanged.
        val log = server.eventLogs.single()
        assertEquals("RESERVED", log.getString("state"))
        assertEquals(1234L, log.getLong("timestamp"))
    }

    @Test
    fun requestSignedWithAnotherAppKeyIsRefused() {
        // Same app id and server, but a different app key.
        val stranger = newClient("another-app-key")

        assertRefused(401) { stranger.queryProductDetails(ProductsRequest.newBuilder().setClientCache(false).build()) }
        // The server holds no event logs after the refused call.
        assertEquals(emptyList<Any>(), server.eventLogs)
    }

    private companion object {
        const val APP_KEY = "test-app-key"
        const val APP_ID = "test-app-id"
        const val USER = "user-1"
    }
}
