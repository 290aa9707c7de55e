package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.awaitOnMain
import com.pridalio.android.gamebase.awaitOnMainUntil
import android.app.Activity
import android.util.Base64
import android.os.Looper
import android.webkit.WebView
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.stubs.GatewayServer
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.rotateToLandscape
import com.pridalio.android.gamebase.webview.webViewOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

// One gateway and collector a JVM (a JVM per test class): the core keeps its connection and its terms.
private val collector by lazy { LogCollectorServer().also { System.setProperty("cynovio.logger.url", it.start()) } }
private val gateway by lazy { GatewayServer().also { System.setProperty("gamebase.gateway.url", it.startServer()) } }
private const val TERMS_URL = "https://terms.test/terms-app"
/**
 * All tests in the JVM share this core, so state left by one test is visible to the next.
 */
private val core = GamebaseCore.getInstance()

/** The host starts the SDK; the gateway knows an app whose launching data asks to show its terms, and one without terms. */
private fun startSdk() {
    collector.records
    gateway.addApp("terms-app", JSONObject("""{"launching": {"app": {"idP": {"guest": {"clientId": "guest"}},
        "termsService": {"termsUrl": "$TERMS_URL", "showTermsFlag": true}}, "tcgbClient": {"stability":
        {"appKey": "report-key", "appKeyVersion": 1, "isUseFlag": true, "isUseFlagSpecificUser": false, "logLevel": "INFO"}}}}"""))
    gateway.addApp("plain-app", JSONObject("""{"launching": {"app": {}}}"""))
    // Terms sequence 1 with contents 11 and 12 matches the sequence and content numbers that
    // close() reports.
    gateway.addTerms("terms-app", JSONObject("""{"termsSeq": 1, "termsVersion": "1.0", "contents": [{"termsContentSeq": 11}, {"termsContentSeq": 12}]}"""))
    // Acquiring the authority makes Robolectric create the core's init provider.
    RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
}

private fun <T> await(call: ((T?) -> Unit) -> Unit): T? = awaitOnMain(call)

private fun initialize(activity: Activity, appId: String) =
    assertNull(await<GamebaseException> { done -> core.initialize(activity, GamebaseConfiguration(appId, "1.0"), GamebaseCallback { done(it) }) })

private fun login(activity: Activity) = assertNotNull(await<String> { done -> core.login(activity, "guest", GamebaseDataCallback { token, _ -> done(token?.userId) }) })

/** Whether each answer marked came on the main thread. */
private val answeredOnMain = LinkedBlockingQueue<Boolean>()

/**
 * Records whether the call runs on the main looper's thread and returns the answer unchanged.
 */
private fun <T> onMain(answer: T): T = answer.also { answeredOnMain.add(Looper.getMainLooper().isCurrentThread) }

/**
 * Maps the server's contents to their agreed flags in order, so listOf(true, false) means content
 * 11 is agreed and 12 is not.
 */
private fun agreed(): List<Boolean>? = await { done -> core.terms!!.queryTerms { result, _ -> done(onMain(result?.contents?.map { it.agreed })) } }

@RunWith(RobolectricTestRunner::class)
class GamebaseTermsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val answers = LinkedBlockingQueue<Pair<GamebaseDataContainer?, GamebaseException?>>()

    @Before
    fun start() {
        answeredOnMain.clear()
        startSdk()
        initialize(activity, "terms-app")
        // A login left by an earlier test is undone, so each test starts before login.
        if (core.authToken != null) assertNull(await<GamebaseException> { done -> core.logout(activity, GamebaseCallback { done(it) }) })
    }

    /** Shows the terms view the game's way, rotated if asked; answers the web view it opened. */
    private fun show(configuration: GamebaseTermsConfiguration? = null, rotated: Boolean = false): Pair<WebViewActivity, WebView> {
        core.terms!!.showTermsView(activity, configuration) { container, e -> answers.add(onMain(container to e)) }
        // showTermsView only starts an activity, and building it from the started intent runs its
        // lifecycle here.
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        if (rotated) controller.rotateToLandscape()
        val webView = webViewOf(controller.get())
        assertEquals(TERMS_URL, shadowOf(webView).lastLoadedUrl)
        return controller.get() to webView
    }

    /** The terms page closes with an agreement, its contents as URL-safe Base64 (padded). */
    @Suppress("DEPRECATION")
    private fun close(webView: WebView, agreed11: Boolean, agreed12: Boolean) {
        val contents = """{"contents":[{"termsContentSeq":11,"agreed":$agreed11},{"termsContentSeq":12,"agreed":$agreed12}]}"""
        // NO_WRAP leaves out line breaks, which would otherwise break the query value.
        val queryTerms = Base64.encodeToString(contents.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView,
            "gamebase://termsclose?agreepush=110&showtermsflag=false&termsseq=1&termsversion=1.0&queryterms=$queryTerms"))
    }

    @Test
    fun anAgreementBeforeLoginIsKeptThenSentAtLogin() {
        val (view, webView) = show()
        // While a terms view is open, a second showTermsView is refused with 6925.
        assertEquals(6925, await<GamebaseException> { done -> core.terms!!.showTermsView(activity, null) { _, e -> done(e) } }!!.code)
        close(webView, true, false)
        val container = JSONObject(answers.single().first!!.json)
        assertTrue(container.getBoolean("isTermsUIOpened"))
        assertEquals("110", container.getString("agreePush"))
        // agreePush 110 becomes pushEnabled true, adAgreement true and adAgreementNight false, one
        // digit each in that order.
        assertEquals("""{"pushEnabled":true,"adAgreement":true,"adAgreementNight":false}""", container.getJSONObject("pushConfiguration").toString())
        assertTrue(view.isFinishing)
        // Before login, the agreement is not sent but kept, with its sequence stored as 1.
        assertEquals(1, PreferencesUtil.getEncryptedInt("terms_sequence", -1))
        // Once the agreement is kept, a later showTermsView answers isTermsUIOpened false without
        // opening the view.
        assertFalse(JSONObject(await<GamebaseDataContainer> { done -> core.terms!!.showTermsView(activity, null) { c, _ -> done(c) } }!!.json).getBoolean("isTermsUIOpened"))

        login(activity)
        // Login sends the kept agreement. The kept entries vanish once it is sent, and the server
        // then returns the agreed flags.
        awaitOnMainUntil { !PreferencesUtil.contains("terms_update_payload") && !PreferencesUtil.contains("terms_sequence") }
        assertEquals(listOf(true, false), agreed())
    }

    @Test
    fun aLoggedInAgreementIsSavedOnTheServerAndUpdatesRunOneAtATime() {
        login(activity)
        // The close comes after a rotation to landscape, and the answer must still reach the
        // original callback.
        close(show(rotated = true).second, false, true)
        // take() blocks, so it runs on another thread while await keeps the main looper running.
        assertEquals("110", JSONObject(await<GamebaseDataContainer> { done -> Thread { done(answers.take().first) }.start() }!!.json).getString("agreePush"))
        assertEquals(listOf(false, true), agreed())
        assertFalse(PreferencesUtil.contains("terms_update_payload"))

        val results = LinkedBlockingQueue<Int>()
        // Two updates start back to back. The second is refused at once with 6924, and the first
        // later answers 0, meaning no error.
        repeat(2) { core.terms!!.updateTerms(1, "1.0", listOf(GamebaseTermsContent(11, true), GamebaseTermsContent(12, false))) { results.add(onMain(it?.code ?: 0)) } }
        assertEquals(6924, results.take())
        assertEquals(0, await<Int> { done -> Thread { done(results.take()) }.start() })
        assertEquals(listOf(true, false), agreed())
        // Five answers were marked: the show answer, two agreed queries and two update answers.
        assertEquals(listOf(true, true, true, true, true), answeredOnMain.toList())
    }

    @Test
    fun aCloseAddressWithoutAnAgreementAnswersAnErrorAndClosesTheView() {
        val (view, webView) = show(GamebaseTermsConfiguration(isForceShow = true))
        // The close address carries no agreement parameters, so the callback gets 6999 and the
        // view still finishes.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "gamebase://termsclose"))
        assertEquals(6999, answers.single().second!!.code)
        assertTrue(view.isFinishing)
    }

    @Test
    fun withoutTermsInLaunchingNothingIsShownUnlessForcedAndThenThereIsNoUrl() {
        // Reinitializing the shared core with plain-app leaves no termsService in launching.
        initialize(activity, "plain-app")
        assertFalse(JSONObject(await<GamebaseDataContainer> { done -> core.terms!!.showTermsView(activity, null) { c, _ -> done(c) } }!!.json).getBoolean("isTermsUIOpened"))
        // Forcing the view without a termsUrl fails with 2001 instead of opening anything.
        assertEquals(2001, await<GamebaseException> { done -> core.terms!!.showTermsView(activity, GamebaseTermsConfiguration(isForceShow = true)) { _, e -> done(e) } }!!.code)
    }
}

/**
 * Kept in its own class, which per the file's setup runs in its own JVM, so the seeded preferences
 * come before the SDK starts.
 */
@RunWith(RobolectricTestRunner::class)
class GamebaseTermsRetryTest {
    @Test
    fun anAgreementKeptByAnEarlierRunAndRefusedAgainIsDroppedAndReported() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What an earlier run kept, before this run's start.
        PreferencesUtil.initialize(activity.applicationContext)
        PreferencesUtil.putEncryptedInt("terms_sequence", 9)
        PreferencesUtil.putEncryptedString("terms_version", "0.9")
        PreferencesUtil.putEncryptedString("terms_update_payload", """{"contents":[{"termsContentSeq":11,"agreed":true}]}""")
        startSdk()
        initialize(activity, "terms-app")
        // Login retries the kept payload for sequence 9. Once a GB_TERMS_UPDATE_RETRY record is
        // logged, the kept payload and version must be gone.
        login(activity)
        awaitOnMainUntil { collector.records.any { it.toString().contains("GB_TERMS_UPDATE_RETRY") } }
        assertFalse(PreferencesUtil.contains("terms_update_payload") || PreferencesUtil.contains("terms_version"))
    }
}
