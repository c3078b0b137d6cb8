/*
 * Pairs a media item with a media-type string as one value.
 */
package com.tencent.ep.transferui.media

internal data class UploadItem(
    val media: MediaItem,
    val mediaType: String,
)
