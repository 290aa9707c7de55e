/*
 * Robolectric tests of the web view screen: show() opens a page through
 * Gamebase.WebView.showWebView from a plain host activity, then builds WebViewActivity from the
 * intent that host started. Each test drives the web view's client or chrome client by hand and
 * checks the intents started, the callbacks reached and the views shown. show() also sets
 * controller, which the rotation needs, and every answer the page's file chooser gets is collected
 * in picked.
 */
package com.pridalio.android.gamebase.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Takes the web view as the content frame's first child; the !! and the cast throw if that layout
 * differs.
 */
internal fun webViewOf(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

/** The host's rotation of the activity to landscape. */
internal fun ActivityController<*>.rotateToLandscape() {
    // Copies the configuration so only the orientation changes. Robolectric then recreates the
    // activity unless its manifest entry handles the change, so callers must read get() again.
    configurationChange(Configuration(get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
}

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * The web view is started from this plain activity, and closeWebView is later given the same
     * host.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val picked = mutableListOf<List<Uri>?>()
    /**
     * A null answer, as after a denied permission, is kept as a null entry, so listOf(null) means
     * one answer with no files.
     */
    private val pickCallback = ValueCallback<Array<Uri>> { picked += it?.toList() }

    private lateinit var controller: ActivityController<WebViewActivity>

    /** Shows a page the game's way and returns the web view activity and its web view. */
    private fun show(closed: GamebaseCallback? = null, schemes: List<String>? = null, schemeCallback: GamebaseDataCallback<String>? = null): Pair<WebViewActivity, WebView> {
        // With auto-close off, a listed scheme leaves the screen open, which the scheme test
        // checks before closing it.
        val configuration = GamebaseWebViewConfiguration.newBuilder().enableAutoCloseByCustomScheme(false).build()
        Gamebase.WebView.showWebView(host, "https://game.test/page", configuration, closed, schemes, schemeCallback)
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent and set up here.
        controller = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val webView = webViewOf(controller.get())
        assertEquals("https://game.test/page", shadowOf(webView).lastLoadedUrl)
        return controller.get() to webView
    }

    /**
     * Returns whether the chrome client took the request; createIntent reads types[0], so it
     * throws if no type is given.
     */
    private fun chooseFile(webView: WebView, capture: Boolean, vararg types: String) =
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, pickCallback, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = capture
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types[0])
        })

    @Test
    @Suppress("DEPRECATION")
    fun anOpenBrowserLinkOpensTheBrowser() {
        val (activity, webView) = show()
        // The link parameter is percent-encoded and must arrive decoded in a VIEW intent; true
        // means the client handled the URL itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "gamebase://openbrowser?link=https%3A%2F%2Fnews.test%2Fa%3Fb%3D1"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://news.test/a?b=1", browser.dataString)
    }

    @Test
    @Suppress("DEPRECATION")
    fun aListedSchemeGoesToTheSchemeCallbackAndClosingCallsTheCloseCallbackAfterARotation() {
        val schemeUrls = mutableListOf<String?>()
        var closed = 0
        show({ closed++ }, listOf("mygame://"), { url, _ -> schemeUrls += url })
        // Rotating first checks that the scheme list and callbacks still reach the activity after
        // the change; hence the activity and web view are fetched again below.
        controller.rotateToLandscape()
        val activity = controller.get()
        val webView = webViewOf(activity)
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "mygame://done?score=3"))
        // An unlisted URL returns false, so the web view loads it and the scheme callback is not
        // called.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.test/next"))
        assertEquals(listOf("mygame://done?score=3"), schemeUrls)
        assertFalse(activity.isFinishing)
        // Closing through the host must finish the web view activity and call the close callback
        // exactly once.
        Gamebase.WebView.closeWebView(host)
        assertTrue(activity.isFinishing)
        assertEquals(1, closed)
    }

    @Test
    fun aPickedDocumentGoesToThePage() {
        val (activity, webView) = show()
        assertTrue(chooseFile(webView, false, "application/pdf"))
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The action is ACTION_OPEN_DOCUMENT although the params' createIntent gives
        // ACTION_GET_CONTENT, so the activity builds its own intent for this type.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val document = Uri.parse("content://docs.test/document/7")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(listOf(listOf(document)), picked)
    }

    @Test
    fun aMediaPickWithThePermissionDeniedShowsThePermissionError() {
        val (activity, webView) = show()
        chooseFile(webView, false, "image/*")
        val ask = shadowOf(activity).nextStartedActivityForResult
        // The permission screen is built from the recorded intent and the request is denied. Its
        // result code and intent are then handed back to the web view activity.
        val permissions = Robolectric.buildActivity(SimplePermissionsActivity::class.java, ask.intent).setup().get()
        val requested = shadowOf(permissions).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), requested.requestedPermissions.toList())
        permissions.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(activity).receiveResult(ask.intent, shadowOf(permissions).resultCode, shadowOf(permissions).resultIntent)
        assertEquals(listOf(null), picked)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    @Test
    fun aCameraCaptureGoesToThePageAsAFileProviderUri() {
        // The camera feature and mounted storage are set before the page is shown; this test
        // captures under those conditions.
        shadowOf(host.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val (activity, webView) = show()
        chooseFile(webView, true, "image/*")
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        @Suppress("DEPRECATION")
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("com.pridalio.android.gamebase.fileprovider", output.authority)
        // The capture returns no data, so the page must get the Uri the activity put in
        // EXTRA_OUTPUT, a content Uri of the file provider authority.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(listOf(output)), picked)
    }

    @Test
    fun theLoadingOverlayShowsItsAnimationWhileAPageLoads() {
        val (activity, webView) = show()
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://game.test/page", null)
        // Runs posted main-looper work so the overlay exists before it is read as the content
        // frame's second child.
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(1) as ViewGroup
        assertTrue((overlay.getChildAt(0) as ImageView).background is AnimationDrawable)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://game.test/page")
        shadowOf(Looper.getMainLooper()).idle()
        // Once the page finishes and posted work runs, the overlay holds no children.
        assertEquals(0, overlay.childCount)
    }
}
