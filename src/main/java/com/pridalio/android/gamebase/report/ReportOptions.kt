package com.pridalio.android.gamebase.report

/**
 * How logInternalReport runs a report: by default once per key for the life of the process.
 */
class ReportOptions
