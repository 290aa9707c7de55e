/*
 * Stand-in for the maker's push SDK notification action: which button of which message was tapped,
 * and the text the user typed for a reply action.
 */
package com.cynovio.android.push.listener;

import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

public final class PushAction {
    private final String actionType;
    private final String actionId;
    private final CynoVioPushMessage message;
    private final @Nullable String userText;

    public PushAction(String actionType, String actionId, CynoVioPushMessage message, @Nullable String userText) {
        this.actionType = actionType;
        this.actionId = actionId;
        this.message = message;
        this.userText = userText;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public CynoVioPushMessage getMessage() {
        return message;
    }

    public @Nullable String getUserText() {
        return userText;
    }
}
