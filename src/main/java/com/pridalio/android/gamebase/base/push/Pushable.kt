package com.pridalio.android.gamebase.base.push

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * A push module (e.g. push.fcm.PushFcm): its version and the check that the app holds what it needs.
 */
interface Pushable {
    val adapterVersion: String

    fun validate(context: Context): GamebaseException?
}
