package com.pridalio.android.gamebase.component

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * A part of the SDK that GamebaseCore keeps and hands launching data to.
 */
abstract class BaseComponent {
    open fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }
}
