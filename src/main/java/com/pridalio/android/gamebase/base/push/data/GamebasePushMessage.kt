package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A push message as the game's event handlers get it; extras holds its extra fields and what the
 * event adds (e.g. isForeground).
 */
class GamebasePushMessage(
    val id: String?,
    val title: String?,
    val body: String?,
    val extras: Map<String, Any>
) : ValueObject()

/**
 * A tapped notification action button, with the text the user typed for a reply.
 */
class GamebasePushAction(
    val actionType: String?,
    val actionId: String?,
    val message: GamebasePushMessage,
    val userText: String?
) : ValueObject()
