package com.tencent.ep.transferui.cleanup

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.MediaItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 MediaStore 中查找文件名属于 [names] 的本地照片与视频，返回 (照片, 视频)。
 */
internal suspend fun CleanupSpaceActivity.queryMatchingFiles(
    names: Set<String>
): Pair<List<MediaItem>, List<MediaItem>> = withContext(Dispatchers.IO) {
    Pair(
        queryMatching(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, names, false),
        queryMatching(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, names, true)
    )
}

private fun CleanupSpaceActivity.queryMatching(collection: Uri, names: Set<String>, isVideo: Boolean): List<MediaItem> {
    val result = ArrayList<MediaItem>()
    val projection = mutableListOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.MediaColumns.RELATIVE_PATH,
        MediaStore.MediaColumns.DATA
    )
    if (isVideo) projection.add(MediaStore.Video.VideoColumns.DURATION)
    try {
        contentResolver.query(collection, projection.toTypedArray(), null, null, null)?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeCol = c.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val modCol = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
            val wCol = c.getColumnIndex(MediaStore.MediaColumns.WIDTH)
            val hCol = c.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
            val dirCol = c.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)
            val dataCol = c.getColumnIndex(MediaStore.MediaColumns.DATA)
            val durCol = if (isVideo) c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION) else -1
            while (c.moveToNext()) {
                val name = c.getString(nameCol) ?: continue
                if (name !in names) continue
                val id = c.getLong(idCol)
                result.add(
                    MediaItem(
                        id = id.toString(),
                        name = name,
                        uri = ContentUris.withAppendedId(collection, id),
                        size = if (sizeCol >= 0) c.getLong(sizeCol) else 0L,
                        modTime = if (modCol >= 0) c.getLong(modCol) * 1000L else 0L,
                        width = if (wCol >= 0) c.getInt(wCol) else 0,
                        height = if (hCol >= 0) c.getInt(hCol) else 0,
                        relativePath = if (dirCol >= 0) c.getString(dirCol).orEmpty() else "",
                        contentId = id,
                        duration = if (durCol >= 0) c.getLong(durCol) else 0L,
                        absolutePath = if (dataCol >= 0) c.getString(dataCol).orEmpty() else ""
                    )
                )
            }
        }
    } catch (e: Exception) {
        TransferLog.w("CleanupSpaceActivity", "queryMatchingFiles 查询失败: ${e.message}")
    }
    return result
}
