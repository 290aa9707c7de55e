package com.pridalio.android.gamebase.base.util

import java.util.Locale

object DeviceLanguage {
    /** The device's language code, e.g. "en". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
