/*
 * Hooks the push library's receive, notification-click and action listeners when Android creates
 * this content provider at process start, and reapplies saved notification options. Each listener
 * maps the library object with ToastPushMapper, serializes it to JSON and hands it to
 * GamebaseEventHandlerManager under a fixed event name: pushReceivedMessage, pushClickMessage or
 * pushClickAction. The saved options are the encrypted preference that PushAdapter.registerToken
 * writes under the same key, so they take effect again after a restart. The data methods do
 * nothing.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.annotation.Keep

import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.toastpush.mapper.ToastPushMapper

@Keep
class GamebasePushInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        CynoVioPush.setReceiveListener { message: CynoVioPushMessage, isForeground: Boolean ->
            val param = HashMap<String, Any>() + ("isForeground" to isForeground)
            val eventMessage = ToastPushMapper.toReceivedMessageObject(message, param)
            // If the mapper returns null, the event is still sent, with a null JSON payload.
            GamebaseEventHandlerManager.sendEventMessage(
                GamebaseEventMessage("pushReceivedMessage", eventMessage?.toJsonString())
            )
        }
        CynoVioNotification.setClickListener { message: CynoVioPushMessage ->
            val eventMessage = ToastPushMapper.toClickedMessageObject(message)
            GamebaseEventHandlerManager.sendEventMessage(
                GamebaseEventMessage("pushClickMessage", eventMessage?.toJsonString())
            )
        }
        CynoVioNotification.setActionListener { pushAction: PushAction ->
            val eventMessage = ToastPushMapper.toPushActionObject(pushAction)
            GamebaseEventHandlerManager.sendEventMessage(
                GamebaseEventMessage("pushClickAction", eventMessage?.toJsonString())
            )
        }
        setNotificationOptions()
        return false
    }

    /**
     * No data is served: query, getType and insert return null, and delete and update report zero
     * rows.
     */
    override fun query(
        uri: Uri, projection: Array<String>?,
        selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, contentValues: ContentValues?,
        selection: String?, selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    private fun setNotificationOptions() {
        // Without a context, no options are applied.
        val context = context ?: return

        val encryptedOptions: String? = PreferencesUtil.getEncryptedString(
            "gamebase.push.notification.options", null
        )
        // If nothing has been saved yet, as before any registerToken call with options, the
        // library's current notification options stay as they are.
        if (encryptedOptions == null || encryptedOptions.isEmpty()) {
            return
        }

        val options = GamebaseNotificationOptions.from(encryptedOptions)
        val toastOptions = ToastPushMapper.toToastNotificationOptions(options, context)
        CynoVioNotification.setNotificationOptions(context, toastOptions)
    }

}
