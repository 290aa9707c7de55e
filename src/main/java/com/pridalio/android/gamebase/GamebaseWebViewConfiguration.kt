/*
 * Holds the settings for showing a web view. A Builder, made only through newBuilder, gathers them
 * with chainable setters, and build copies each into a read-only property. Unset values keep the
 * Builder's defaults: full screen, navigation bar shown, font size not fixed and auto close on.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How a web view is shown.
 */
class GamebaseWebViewConfiguration private constructor(builder: Builder) : ValueObject() {
    /** 0 is full screen, [STYLE_POPUP] a window of popupWidthDp x popupHeightDp. */
    val style = builder.style
    /**
     * Stored as given; nothing here checks the value.
     */
    val popupCalcRule = builder.popupCalcRule
    val popupWidthDp = builder.popupWidthDp
    val popupHeightDp = builder.popupHeightDp
    val isNavigationBarVisible = builder.isNavigationBarVisible
    val isFixedFontSize = builder.isFixedFontSize
    /** Whether a URL of the caller's schemes closes the view after its callback. */
    val isAutoCloseByCustomScheme = builder.isAutoCloseByCustomScheme

    class Builder internal constructor() {
        internal var style = 0
        internal var popupCalcRule = 0
        /**
         * Both sizes default to 0, and build copies them without checks.
         */
        internal var popupWidthDp = 0
        internal var popupHeightDp = 0
        internal var isNavigationBarVisible = true
        internal var isFixedFontSize = false
        internal var isAutoCloseByCustomScheme = true

        fun setStyle(style: Int) = apply { this.style = style }
        fun setPopupCalcRule(rule: Int) = apply { popupCalcRule = rule }
        fun setPopupWidthDp(widthDp: Int) = apply { popupWidthDp = widthDp }
        fun setPopupHeightDp(heightDp: Int) = apply { popupHeightDp = heightDp }
        fun setNavigationBarVisible(visible: Boolean) = apply { isNavigationBarVisible = visible }
        fun enableFixedFontSize(enable: Boolean) = apply { isFixedFontSize = enable }
        fun enableAutoCloseByCustomScheme(enable: Boolean) = apply { isAutoCloseByCustomScheme = enable }
        fun build() = GamebaseWebViewConfiguration(this)
    }

    companion object {
        const val STYLE_POPUP = 1

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
