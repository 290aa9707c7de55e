/*
 * Stand-in for the maker's push SDK notification side: creates its
 * notification channel, keeps the notification options for the running app, and hands a click
 * given to click() to the click listener and, for an action button, to the action listener.
 */
package com.cynovio.android.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;

public final class CynoVioNotification {
    public interface ClickListener {
        void onClick(CynoVioPushMessage message);
    }

    public interface ActionListener {
        void onAction(PushAction action);
    }

    private static final String CHANNEL_ID = "cynovio_push";
    private static volatile NotificationOptions options;
    private static volatile ClickListener clickListener;
    private static volatile ActionListener actionListener;

    private CynoVioNotification() {
    }

    /** Creates the notification channel. */
    public static void createNotificationChannel(Context context) {
        context.getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** The options set, or null before any. */
    public static @Nullable NotificationOptions getNotificationOptions(Context context) {
        return options;
    }

    /** The notification channel, or null before it is created. */
    public static @Nullable Object getNotificationChannel(Context context) {
        return context.getSystemService(NotificationManager.class).getNotificationChannel(CHANNEL_ID);
    }

    public static void setNotificationOptions(Context context, NotificationOptions notificationOptions) {
        options = notificationOptions;
    }

    public static void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public static void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** The user taps a notification, or one of its action buttons when an action is given. */
    public static void click(CynoVioPushMessage message, @Nullable PushAction action) {
        ClickListener onClick = clickListener;
        if (onClick != null) {
            onClick.onClick(message);
        }
        ActionListener onAction = actionListener;
        if (action != null && onAction != null) {
            onAction.onAction(action);
        }
    }
}
