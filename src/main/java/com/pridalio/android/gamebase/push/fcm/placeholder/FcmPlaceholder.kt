package com.pridalio.android.gamebase.push.fcm.placeholder

/**
 * Placeholder class for FCM module.
 */
class FcmPlaceholder
