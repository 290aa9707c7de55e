package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** Told of each launching data fetched. */
interface LaunchingInfoListener {
    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
