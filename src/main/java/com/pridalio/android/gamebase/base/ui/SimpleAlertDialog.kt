/*
 * Shows a two-button alert over an activity in one call.
 */
package com.pridalio.android.gamebase.base.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * An alert with a title, a message and two buttons.
 */
object SimpleAlertDialog {
    /**
     * Builds and shows the dialog at once and returns it, so the caller can dismiss it later; with
     * cancelable false, neither the back key nor a touch outside closes it, so only a button does.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        title: String,
        message: String,
        positiveText: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeText: String,
        negativeListener: DialogInterface.OnClickListener,
        cancelable: Boolean
    ): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .setCancelable(cancelable)
        .show()
}
