package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Asks for the permissions in the extra "permissions" and finishes with them and their
 * "grantResults" as its result, so the caller gets them in onActivityResult under its request code.
 */
class SimplePermissionsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            requestPermissions(intent.getStringArrayExtra("permissions") ?: arrayOf(), intent.getIntExtra("requestCode", 0))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        setResult(RESULT_OK, Intent().putExtra("permissions", permissions).putExtra("grantResults", grantResults))
        finish()
    }
}
