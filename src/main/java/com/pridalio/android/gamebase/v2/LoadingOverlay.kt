package com.pridalio.android.gamebase.v2

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.pridalio.android.gamebase.R

/**
 * Shows an animated loading spinner on top of an activity.
 */
internal open class LoadingOverlay {

    private var container: FrameLayout? = null
    private var spinner: ImageView? = null
    private var animation: AnimationDrawable? = null

    open val animationResource: Int
        get() = R.drawable.gamebase_member_webview_login_loading_animation

    /**
     * Show the loading panel with the specified spinner
     *
     * @param activity the parent activity
     */
    fun show(activity: Activity) {
        showWithOptions(activity, false, false)
    }

    /**
     * Show the loading panel with the specified spinner with option
     *
     * @param activity the parent activity
     * @param interceptTouch whether or not intercept touch
     * @param dimBackground whether or not dimBackground
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showWithOptions(activity: Activity, interceptTouch: Boolean, dimBackground: Boolean) {
        // Posting to the main looper lets callers use this from any thread. Because hide() posts
        // to the same queue, a hide() called after show() always runs after the overlay is added.
        Handler(Looper.getMainLooper()).post { addOverlay(activity, dimBackground, interceptTouch) }
    }

    fun hide() {
        Handler(Looper.getMainLooper()).post { removeOverlay() }
    }

    private fun removeOverlay() {
        // Hiding makes the container INVISIBLE, which also stops it taking touches, so an
        // intercepting overlay no longer blocks the activity, and takes it out of the activity's
        // content view.
        animation?.stop()
        container?.run {
            visibility = View.INVISIBLE
            removeView(spinner)
            (parent as ViewManager?)?.removeView(this)
        }
    }

    private fun addOverlay(activity: Activity, dimBackground: Boolean, interceptTouch: Boolean) {
        container = FrameLayout(activity).also { frameLayout ->
            activity.addContentView(
                frameLayout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }.apply {
            // ARGB: alpha 0x50 is 80 of 255, about 31% opaque black.
            val backgroundColor = if (dimBackground) Color.parseColor("#50000000") else Color.TRANSPARENT
            setBackgroundColor(backgroundColor)

            if (interceptTouch) {
                // Returning true consumes every touch, so views below the overlay receive none
                // while it is visible.
                setOnTouchListener { v: View?, event: MotionEvent? -> true }
            }
        }

        spinner = ImageView(activity).also {
            // The size is in pixels, not dp, so the spinner's apparent size varies with screen
            // density.
            container?.addView(
                it,
                FrameLayout.LayoutParams(100, 100, Gravity.CENTER)
            )
        }.apply {
            setBackgroundResource(animationResource)
            // The cast throws unless animationResource is an animation-list drawable. This also
            // applies to subclasses that override it.
            this@LoadingOverlay.animation = background as AnimationDrawable
            this@LoadingOverlay.animation?.start()
        }
    }
}
