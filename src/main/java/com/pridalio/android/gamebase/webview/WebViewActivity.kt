/*
 * A caller first parks its close and scheme callbacks in the companion with setCallbacks, then
 * starts the activity. onCreate takes those pending values and clears them, reads everything else
 * from the intent extras, and records itself as the current instance. close() finishes that
 * instance if it is still alive. finish() fires the close callback and dismisses the uploader, and
 * picker and permission results reach the uploader through onActivityResult.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.upload.UploaderFactory
import com.pridalio.android.gamebase.v2.LoadingOverlay
import com.pridalio.android.gamebase.web.WebViewIntent
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import java.lang.ref.WeakReference

/**
 * Shows the page of a [WebViewIntent]: URLs go to its handlers by scheme and host, then to the
 * caller's custom schemes; a loading overlay shows while a page loads; the page's file choosers go to
 * an uploader, which gets the pickers' and the permission requests' results.
 */
class WebViewActivity : Activity() {
    fun interface UploadListener {
        fun onUploadComplete()
    }

    fun interface PermissionErrorListener {
        fun onPermissionError(permission: String)
    }

    private lateinit var webView: WebView
    private var protocolHandler: WebProtocolHandler? = null
    private var configuration = GamebaseWebViewConfiguration.newBuilder().build()
    private var closeCallback: GamebaseCallback? = null
    private var schemes: List<String> = emptyList()
    private var schemeCallback: GamebaseDataCallback<String>? = null
    private val loadingOverlay = LoadingOverlay()
    private var uploader: FileUploader? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Drops the held file callback once the uploader reports completion, so later activity results
     * pass null to the uploader.
     */
    private val uploadListener = UploadListener { filePathCallback = null }

    /**
     * Shows, in a long toast, the permission that the uploader reports.
     */
    private val permissionErrorListener = PermissionErrorListener { permission ->
        Toast.makeText(this, getString(R.string.gamebase_webview_permission_error, permission), Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = WebViewIntent(intent)
        // Keeps the default configuration when the intent carries none.
        request.getConfiguration()?.let { configuration = it }
        protocolHandler = request.getProtocolHandler()
        // Each pending value is taken and then cleared, so a second activity opened without a new
        // setCallbacks call gets no callbacks and no schemes.
        closeCallback = pendingCloseCallback.also { pendingCloseCallback = null }
        schemes = pendingSchemes.also { pendingSchemes = emptyList() }
        schemeCallback = pendingSchemeCallback.also { pendingSchemeCallback = null }
        // Weak, so close() cannot keep a finished activity alive; close() acts on the instance
        // created last.
        current = WeakReference(this)

        request.getTitle()?.let { title = it }
        if (!configuration.isNavigationBarVisible) actionBar?.hide()
        // The popup size is in dp and is converted to pixels by the screen density; for example,
        // 300 dp at density 2.0 gives a 600 px width, truncated by toInt.
        if (configuration.style == GamebaseWebViewConfiguration.STYLE_POPUP) {
            val density = resources.displayMetrics.density
            window.setLayout((configuration.popupWidthDp * density).toInt(), (configuration.popupHeightDp * density).toInt())
        }
        // This switch applies to every WebView in the process, so the web view activity created
        // last decides it.
        WebView.setWebContentsDebuggingEnabled(request.isDebugMode())
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A text zoom of 100 percent keeps the page's text size from following the system font
        // scale.
        if (configuration.isFixedFontSize) webView.settings.textZoom = 100
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("The framework's request form calls this one")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = shouldOverride(view, url)

            // The overlay is shown on every page start and hidden on every finish, so each
            // navigation shows it again.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = loadingOverlay.show(this@WebViewActivity)

            override fun onPageFinished(view: WebView, url: String?) = loadingOverlay.hide()
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Keeps the callback for later activity results and replaces any earlier uploader.
            // Returning true means the chooser is handled here, so the callback has to be answered
            // later.
            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams?): Boolean {
                filePathCallback = callback
                uploader = UploaderFactory.createUploader(this@WebViewActivity, params, uploadListener, permissionErrorListener)
                    .also { it.startFileChooser(this@WebViewActivity, callback, params) }
                return true
            }
        }
        setContentView(webView)
        // An intent without a URL loads an empty string.
        webView.loadUrl(request.getUrl() ?: "")
    }

    private fun shouldOverride(view: WebView, url: String): Boolean {
        if (protocolHandler?.getProtocol(url)?.shouldHandleCustomScheme(this, view, url) == true) return true
        if (schemes.none { url.startsWith(it) }) return false
        schemeCallback?.onCallback(url, null)
        if (configuration.isAutoCloseByCustomScheme) finish()
        return true
    }

    @Deprecated("Results of the pickers and of SimplePermissionsActivity come here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive while no file chooser is open are ignored.
        val uploader = uploader ?: return
        when (requestCode) {
            // The three permission request codes carry their results in the "permissions" and
            // "grantResults" extras, with empty arrays when these are missing. Any other code is a
            // picker result and is handed over with the pending file callback.
            FileUploader.CAMERA_CAPTURE_PERMISSION_REQUEST_CODE,
            FileUploader.MEDIA_PERMISSION_REQUEST_CODE,
            FileUploader.MULTIPLE_UPLOAD_PERMISSION_REQUEST_CODE -> uploader.onRequestPermissionsResult(this, requestCode,
                data?.getStringArrayExtra("permissions") ?: arrayOf(), data?.getIntArrayExtra("grantResults") ?: IntArray(0))
            else -> uploader.onActivityResult(requestCode, resultCode, data, filePathCallback)
        }
    }

    override fun finish() {
        // Clearing the close callback after calling it makes it fire at most once, even if finish
        // runs again.
        closeCallback?.onCallback(null)
        closeCallback = null
        // Dismissing the uploader here covers every close that goes through finish, including
        // close() and auto close by a custom scheme.
        uploader?.onDismiss(applicationContext)
        uploader = null
        super.finish()
    }

    companion object {
        /**
         * Static slots that setCallbacks fills and the next onCreate empties.
         */
        private var pendingCloseCallback: GamebaseCallback? = null
        private var pendingSchemes: List<String> = emptyList()
        private var pendingSchemeCallback: GamebaseDataCallback<String>? = null
        private var current: WeakReference<WebViewActivity>? = null

        /** Hands the callbacks of a showWebView call to the web view it opens next. */
        internal fun setCallbacks(closeCallback: GamebaseCallback?, schemes: List<String>?, schemeCallback: GamebaseDataCallback<String>?) {
            pendingCloseCallback = closeCallback
            // A null scheme list becomes empty, so no URL is treated as custom.
            pendingSchemes = schemes.orEmpty()
            pendingSchemeCallback = schemeCallback
        }

        /** Closes the web view shown last. */
        internal fun close() {
            current?.get()?.finish()
        }
    }
}
