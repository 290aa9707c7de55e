/*
 * Content provider used only for its onCreate hook, which runs when the platform creates the
 * provider as the app process starts. It registers a purchase broadcast receiver against the app
 * context, and its data methods hold nothing: queries and inserts return null, and deletes and
 * updates return 0.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build

import androidx.annotation.Keep

@Keep
class GamebasePurchaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val receiver = GamebasePurchaseBroadcastReceiver()
        val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
        // From API 33 a receiver registered at runtime must declare whether other apps may reach
        // it. RECEIVER_EXPORTED lets a broadcast sent by the store app arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context?.registerReceiver(receiver, filter)
        }
        return false
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
