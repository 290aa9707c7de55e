package com.pridalio.android.gamebase.media

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** The URIs a picker answered: every item of its clip data, else its data; null unless RESULT_OK. */
fun parseResultUris(clipData: ClipData?, resultCode: Int, intent: Intent?): Array<Uri>? {
    if (resultCode != Activity.RESULT_OK) return null
    if (clipData != null) return Array(clipData.itemCount) { clipData.getItemAt(it).uri }
    return intent?.data?.let { arrayOf(it) }
}

/** Copies an image file, read through the FileProvider of [authority], into the media store's Pictures (API 29+). */
fun Context.copyFileToMediaStore(file: File, authority: String): Boolean {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        put(MediaStore.Images.Media.IS_PENDING, 1)
    }
    val target = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    return try {
        contentResolver.openInputStream(FileProvider.getUriForFile(this, authority, file))!!.use { input ->
            contentResolver.openOutputStream(target)!!.use { input.copyTo(it) }
        }
        contentResolver.update(target, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
        true
    } catch (e: Exception) {
        contentResolver.delete(target, null, null)
        false
    }
}

/** Deletes a temporary capture file. */
fun File.removeFile(context: Context): Boolean = delete()
