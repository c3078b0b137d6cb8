/*
 * Builds a video frame or a 400-sampled image, then shows it only if token still equals
 * lastThumbnailName.
 */
package com.tencent.ep.transferui.info

import android.net.Uri

/** 解码缩略图后回到主线程显示，仅当 token 仍为当前文件时生效 */
internal fun BackupProgressActivity.loadThumbnail(isVideo: Boolean, uri: Uri, token: String) {
    val bitmap = if (isVideo) {
        extractVideoFrame(uri)
    } else {
        decodeSampledBitmap(uri, 400)
    }
    runOnUiThread {
        if (lastThumbnailName == token && bitmap != null) {
            ivThumbnail.setImageBitmap(bitmap)
        }
    }
}
