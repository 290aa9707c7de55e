/*
 * Kinds of media named for the uploader: image, video and audio.
 */
package com.pridalio.android.gamebase.webview.uploader

enum class MediaType { IMAGE, VIDEO, AUDIO }
