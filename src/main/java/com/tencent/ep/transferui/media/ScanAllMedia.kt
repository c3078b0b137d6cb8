/*
 * Queries MediaStore for every image, or every video, on external storage, newest added first, and
 * turns each row into a MediaItem on the IO dispatcher. The projection is built for the media type
 * and API level. Column indexes are looked up once, and each row falls back to 0, null or empty
 * for columns that are absent. When validation is on, rows whose file cannot be found on disk, or
 * read through its content URI, are skipped and counted. An exception outside the per-row URI
 * check ends the scan, and the items gathered so far are still returned.
 */
package com.tencent.ep.transferui.media

import android.content.ContentUris
import android.os.Build
import android.provider.MediaStore
import com.tencent.ep.transfer.https.MtimeProtocol
import com.tencent.ep.transfer.log.TransferLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun loadAllMedia(
    type: String,
    validateFiles: Boolean = true,
    onValidated: (() -> Unit)? = null
): List<MediaItem> = withContext(Dispatchers.IO) {
    val items = mutableListOf<MediaItem>()
    // Any type other than "photo" queries the video table.
    val contentUri = if (type == "photo") MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    TransferLog.d(Scanner.TAG, "🔍 开始扫描 $type，URI: $contentUri, validateFiles=$validateFiles")
    val supportsRelativePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val projectionList = mutableListOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.DATA
    ).apply {
        if (type == "photo") {
            add(MediaStore.Images.Media.WIDTH)
            add(MediaStore.Images.Media.HEIGHT)
        } else {
            add(MediaStore.Video.Media.WIDTH)
            add(MediaStore.Video.Media.HEIGHT)
        }
        if (supportsRelativePath) {
            // Index 5 places RELATIVE_PATH just before DATA, after the five leading columns.
            // Columns are later read by name, so this position does not affect reading.
            add(5, MediaStore.MediaColumns.RELATIVE_PATH)
        }
        add(MediaStore.MediaColumns.DATE_TAKEN)
    }

    // Only the exact string "video" adds DURATION. A type that is neither "photo" nor "video"
    // still queries videos, but without duration.
    val finalProjection = if (type == "video") {
        (projectionList + MediaStore.Video.VideoColumns.DURATION).toTypedArray()
    } else {
        projectionList.toTypedArray()
    }

    // The returned list keeps this order, so the most recently added media comes first.
    val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
    var skippedCount = 0

    try {
        // A null cursor skips the block and yields an empty list without an error.
        val query = Scanner.contentResolver.query(contentUri, finalProjection, null, null, sortOrder)
        query?.use { cursor ->
            TransferLog.d(Scanner.TAG, "📊 $type 查询结果: ${cursor.count} 个")
            TransferLog.d(Scanner.TAG, "📊 可用列: ${cursor.columnNames.joinToString(", ")}")

            if (cursor.moveToFirst()) {
                // Only _ID is required. If it is missing, the exception reaches the outer catch
                // and the list comes back empty. Every other index may be -1 and then falls back
                // to a default.
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                // This holds the DATE_ADDED index, not DATE_MODIFIED.
                val modifiedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
                val lastModifiedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                val relativePathColumn = if (supportsRelativePath) cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) else -1
                val dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                var widthColumn = -1
                var heightColumn = -1
                if (type == "photo") {
                    widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)
                    heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)
                } else {
                    widthColumn = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)
                    heightColumn = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)
                }
                var durationColumn = -1
                if (type == "video") {
                    durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)
                }
                val dateTakenColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN)

                do {
                    val id = cursor.getLong(idColumn)
                    // DATE_ADDED is in seconds and is scaled to milliseconds. For example,
                    // 1_700_000_000 becomes 1_700_000_000_000.
                    val creationTime = if (modifiedColumn >= 0) cursor.getLong(modifiedColumn) * 1000 else 0L
                    val size = if (sizeColumn >= 0) cursor.getLong(sizeColumn) else 0L
                    val dateTaken = if (dateTakenColumn >= 0) cursor.getLong(dateTakenColumn) else 0L
                    val modifiedTimestamp = if (lastModifiedColumn >= 0) cursor.getLong(lastModifiedColumn) else 0L
                    // The raw DATE_MODIFIED value and DATE_TAKEN are handed to MtimeProtocol
                    // unscaled.
                    val protocolMtime = MtimeProtocol.fromMediaStore(modifiedTimestamp, dateTaken)

                    val filePath = if (dataColumn >= 0) cursor.getString(dataColumn) else null
                    val relativePath = if (relativePathColumn >= 0) {
                        // A null RELATIVE_PATH becomes an empty string.
                        cursor.getString(relativePathColumn).orEmpty()
                    } else {
                        // Before Android Q there is no RELATIVE_PATH column, so the relative path
                        // is derived from the absolute DATA path.
                        if (filePath.isNullOrEmpty()) "" else Scanner.deriveRelativePathFromAbsolute(filePath)
                    }
                    val displayName = if (nameColumn >= 0) cursor.getString(nameColumn) else null
                    val fileNameFromPath = filePath?.let { File(it).name }?.takeIf { it.isNotBlank() }
                    // The name comes first from the file name in the DATA path. Failing that, it
                    // is DISPLAY_NAME with a suffix from appendUniqueSuffix using the id. Failing
                    // both, it is a placeholder; for example, id 42 gives "unknown_42".
                    val effectiveDisplayName = fileNameFromPath
                        ?: displayName?.let { Scanner.appendUniqueSuffix(it, id) }
                        ?: "unknown_$id"
                    val width = if (widthColumn >= 0) cursor.getInt(widthColumn) else 0
                    val height = if (heightColumn >= 0) cursor.getInt(heightColumn) else 0
                    val duration = if (durationColumn >= 0) cursor.getLong(durationColumn) else 0L
                    // This builds the row's content URI from the table URI plus its id, and the
                    // URI is also used for validation.
                    val uri = ContentUris.withAppendedId(contentUri, id)
                    
                    // 🔥 验证文件是否真实存在（跳过物理不存在的文件）
                    val fileExists = if (!validateFiles) {
                        // 跳过文件验证：默认认为文件存在
                        true
                    } else if (!filePath.isNullOrEmpty()) {
                        // 优先用 File().exists()
                        File(filePath).exists()
                    } else {
                        // 如果 filePath 为空，尝试用 ContentResolver 验证 URI 是否有效
                        try {
                            // Reading one byte means an empty stream returns -1 and counts as
                            // missing. A null stream or any thrown error also counts as missing.
                            Scanner.contentResolver.openInputStream(uri)?.use { 
                                it.read() != -1 
                            } ?: false
                        } catch (e: Exception) {
                            false
                        }
                    }
                    
                    // 如果验证开关开启且文件不存在，跳过并记录
                    if (validateFiles && !fileExists) {
                        // Skipped rows are counted only for the summary log below.
                        skippedCount++
                        TransferLog.d(Scanner.TAG, "⚠️ 跳过不存在的 $type: id=$id, name=$effectiveDisplayName, path=$filePath")
                        // Inside do-while, continue jumps to moveToNext, so the scan goes on with
                        // the next row.
                        continue
                    }
                    
                    items.add(
                        MediaItem(
                            id = id.toString(),
                            name = effectiveDisplayName,
                            uri = uri,
                            size = size,
                            modTime = creationTime,
                            width = width,
                            height = height,
                            relativePath = relativePath,
                            contentId = id,
                            duration = duration,
                            dateTaken = dateTaken,
                            absolutePath = filePath.orEmpty(),
                            sourceMtime = protocolMtime
                        )
                    )
                    // This fires once per added item. Skipped rows never trigger it, and with
                    // validation off it fires for every row.
                    onValidated?.invoke()
                } while (cursor.moveToNext())
            }
        }
    } catch (e: Exception) {
        // Items collected before the failure are kept and returned.
        TransferLog.e(Scanner.TAG, "❌ 扫描 $type 失败: ${e.message}", e)
    }

    if (skippedCount > 0) {
        TransferLog.i(Scanner.TAG, "⚠️ $type 扫描: 跳过了 $skippedCount 个不存在的文件")
    }
    TransferLog.d(Scanner.TAG, "✅ $type 扫描完成: ${items.size} 个有效文件")
    // The result is the list in sort order, with skipped rows left out.
    items
}
