package com.pridalio.android.gamebase.upload

import com.pridalio.android.gamebase.webview.uploader.MediaType

object AcceptTypeMatcher {

    private val MEDIA_TYPES = setOf("audio", "image", "video")
    private val IMAGE_EXTENSIONS = setOf(
        ".avif", ".bmp", ".gif", ".ico", ".jpeg", ".jpg", ".png", ".svg", ".tif", ".tiff", ".webp",
    )
    private val VIDEO_EXTENSIONS = setOf(
        ".avi", ".mp4", ".mpeg", ".ogv", ".ts", ".webm", ".3gp", ".3g2",
    )
    private val AUDIO_EXTENSIONS = setOf(
        ".aac", ".mid", ".midi", ".mp3", ".mpeg", ".oga", ".opus", ".wav", ".weba", ".3gp", ".3g2",
    )
    /**
     * ".mpeg", ".3gp" and ".3g2" are in both the video and audio sets. The union keeps one copy of
     * each.
     */
    private val MEDIA_EXTENSIONS = IMAGE_EXTENSIONS + VIDEO_EXTENSIONS + AUDIO_EXTENSIONS

    /**
     * acceptTypes 배열의 모든 항목이 이미지, 오디오, 비디오 미디어 타입(MIME 또는 확장자)에
     * 해당하는지 확인한다.
     */
    fun allAcceptTypesAreMedia(acceptTypes: Array<String>): Boolean {
        // all() is true for an empty array, so no accept types counts as media. Entries with
        // neither "/" nor "." (such as "*") fail. Matching is case-sensitive, so ".JPG" is not
        // recognised.
        return acceptTypes.all { acceptType ->
            if (acceptType.contains("/")) {
                // MIME 타입인 경우 (예:"image/*", "video/mp4", "audio/*")
                val typePrefix = acceptType.substringBefore("/")
                MEDIA_TYPES.contains(typePrefix)
            } else if (acceptType.contains(".")) {
                // 확장자인 경우 (예: ".jpg", ".png", ".mp3")
                MEDIA_EXTENSIONS.contains(acceptType)
            } else {
                false
            }
        }
    }

    /**
     * acceptTypes 배열에 지정된 MediaType이 포함되어 있는지 확인한다.
     */
    fun acceptsMediaType(acceptTypes: Array<String>, targetType: MediaType): Boolean {
        val mimePrefix: String
        val extensions: Set<String>
        // The when covers every MediaType, so both vals are assigned exactly once.
        when (targetType) {
            MediaType.IMAGE -> { mimePrefix = "image"; extensions = IMAGE_EXTENSIONS }
            MediaType.VIDEO -> { mimePrefix = "video"; extensions = VIDEO_EXTENSIONS }
            MediaType.AUDIO -> { mimePrefix = "audio"; extensions = AUDIO_EXTENSIONS }
        }

        return acceptTypes.any { type ->
            if (type.contains("/")) {
                // MIME 타입인 경우 (예:"image/*", "video/mp4")
                mimePrefix == type.substringBefore("/")
            } else if (type.contains(".")) {
                // 확장자인 경우 (예: ".jpg", ".png", ".mp3")
                extensions.contains(type)
            } else {
                false
            }
        }
    }
}
