/*
 * Walks a banned user through the ban popup, the detail page and back. A guest logs in once to get
 * a user id and logs out, and the stub gateway then bans that id, so the next login stops at the
 * popup instead of answering. The positive button opens a web view activity for result, and the
 * test builds that activity from the started intent and drives its client by hand. Cancelling the
 * detail page shows the popup again, and only the negative button answers the login, with an
 * error.
 */
package com.pridalio.android.gamebase.auth.ban

import com.pridalio.android.gamebase.awaitOnMain
import com.pridalio.android.gamebase.awaitOnMainUntil
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.cynovio.android.stubs.LogCollectorServer
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.stubs.GatewayServer
import com.pridalio.android.gamebase.webview.WebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class BanPopupTest {
    /**
     * The servers belong to the test instance and are started inside the test.
     */
    private val gateway = GatewayServer()
    private val collector = LogCollectorServer()
    private val core = GamebaseCore.getInstance()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <T> await(call: ((T) -> Unit) -> Unit): T = awaitOnMain(call)

    /**
     * Hands back only the user id and the error.
     */
    private fun login(done: (Pair<String?, GamebaseException?>) -> Unit) =
        core.login(activity, "guest", GamebaseDataCallback { token, e -> done(token?.userId to e) })

    @Test
    @Suppress("DEPRECATION")
    fun aBannedUserSeesThePopupAndTheDetailPageWithTheBanInfo() {
        System.setProperty("cynovio.logger.url", collector.start())
        System.setProperty("gamebase.gateway.url", gateway.startServer())
        gateway.addApp("ban-app", JSONObject("""{"launching": {"app": {"idP": {"guest": {"clientId": "guest"}}, "customerService": {"url": "https://cs.test/"}}}}"""))
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.pridalio.android.gamebase.gamebaseinitprovider")
        assertNull(await<GamebaseException?> { done -> core.initialize(activity, GamebaseConfiguration("ban-app", "1.0"), GamebaseCallback { done(it) }) })
        // The function reference fits await's callback shape and yields the guest user id.
        val userId = await(::login).first!!
        assertNull(await<GamebaseException?> { done -> core.logout(activity, GamebaseCallback { done(it) }) })
        // The ban info fields set here are the ones the detail page script is checked to receive.
        gateway.ban(userId, JSONObject().put("userId", userId).put("banType", "PERMANENT").put("message", "cheating").put("csUrl", "https://help.test/"))

        val answer = LinkedBlockingQueue<Pair<String?, GamebaseException?>>()
        login { answer.add(it) }
        // Login does not answer yet; the wait ends when the popup dialog appears.
        awaitOnMainUntil { ShadowDialog.getLatestDialog() != null }
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Account suspended", shadowOf(popup).title)
        assertEquals("This account has been suspended.", shadowOf(popup).message)

        // The positive button starts the detail page for result, and idling runs the posted start.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals(38293, detail.requestCode)
        // The started intent builds the page activity, whose content holds the web view as its
        // first child.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, detail.intent).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("file:///android_asset/Gamebase/html/ban/default-gamebase-banInfo.html", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // The getBanInfo scheme URL is intercepted and answered by evaluating the named callback
        // with the ban info JSON, which holds the user id, the message and the ban type.
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://getBanInfo?callback=showBanInfo"))
        val info = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(info, info.startsWith("showBanInfo(") && info.contains(userId) && info.contains("cheating") && info.contains("Permanent"))
        // The JSON escapes slashes, so they are restored before the contact address is fed back.
        val contact = Regex("\"csUrl\":\"([^\"]+)\"").find(info)!!.groupValues[1].replace("\\/", "/")
        // Following the contact address is intercepted too, and the web view then loads the
        // customer service page from the launching data.
        assertTrue(client.shouldOverrideUrlLoading(webView, contact))
        assertEquals("https://cs.test/", shadowOf(webView).lastLoadedUrl)

        // Cancelling the detail page result brings back a new popup, and the login still has no
        // answer.
        core.onActivityResult(38293, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(again !== popup)
        assertTrue(answer.isEmpty())
        // The negative button finally answers the login with an error.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(answer.poll()!!.second)
    }
}
