package com.pridalio.android.gamebase.report

/**
 * Marks the internal report's role for the parts that hand it their events.
 */
interface ReportBase
