/*
 * Shows a ban alert with a detail button and a close button, and reports to the caller only when
 * the user closes it. The detail button opens BanDetailPage. When that page's activity returns,
 * the same alert is shown again with the same listener, so the user can go back and forth until
 * they press close. The hosting activity must forward onActivityResult here so the detail page can
 * see its result.
 */
package com.pridalio.android.gamebase.auth.ban

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog

/**
 * 잠금 정보를 보여주는 Popup Class
 */
internal class BanPopup {
    interface PopupListener {
        fun onClosed()
    }

    /**
     * This one instance starts the detail activity and must also receive its result, so
     * onActivityResult forwards to it and the reshow reuses it.
     */
    private val detailPage = BanDetailPage()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        detailPage.onActivityResult2(requestCode, resultCode, data)
    }

    /**
     * 대상 Activity 를 부모로 하는 Popup 을 화면에 출력합니다.
     *
     * @param activity    대상 Activity
     * @param banInfo     ban info
     * @param onClosed    팝업이 닫힐 때 호출되는 리스너
     */
    fun show(activity: Activity, banInfo: BanInfo, onClosed: PopupListener) {
        Logger.d(TAG, "showBanPopup()")

        // The close callback passes this popup, so reopening after the detail page uses the same
        // detailPage and the same caller listener.
        val positiveButtonListener =
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                detailPage.show(
                    activity,
                    banInfo
                ) { onDetailPageClosed(this, activity, banInfo, onClosed) }
            }

        // 시스템 팝업 노출.
        val commonCloseButton =
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_close_button")
        // The localized strings are read on each show, so they follow the language in effect at
        // that moment.
        SimpleAlertDialog.show(
            activity,
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_title"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_user_message"),
            GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("common_show_detail_button"),
            positiveButtonListener,
            commonCloseButton,
            { di: DialogInterface?, which: Int -> onPopupClosed(onClosed, di, which) },
            false
        )
    }

    companion object {
        private const val TAG = "AuthSystemPopup"
    }

    /**
     * Reopening the alert here instead of calling the listener means onClosed fires only from the
     * close button.
     */
    private fun onDetailPageClosed(
        popup: BanPopup,
        activity: Activity,
        info: BanInfo,
        onClosed: PopupListener,
    ) {
        Logger.v(TAG, "Ban detail page closed.")
        // Ban 팝업을 다시 출력.
        popup.show(activity, info, onClosed)
    }

    /**
     * The dialog and button index are not used; closing only logs and calls the caller's listener.
     */
    private fun onPopupClosed(
        onClosed: PopupListener,
        di: DialogInterface?,
        which: Int,
    ) {
        Logger.v(TAG, "Ban popup closed.")
        onClosed.onClosed()
    }
}
