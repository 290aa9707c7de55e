package com.pridalio.android.gamebase.reportlistener

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.EventDispatcher
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData

/**
 * Hands the dispatcher's events that the internal report tells of to it.
 */
class InternalReportListener(private val report: GamebaseInternalReport) : EventDispatcher.Listener {
    override fun onEvent(event: Any) {
        when (event) {
            is GamebaseEventLoggedOutData -> report.reportEventLoggedOut(event)
        }
    }
}
