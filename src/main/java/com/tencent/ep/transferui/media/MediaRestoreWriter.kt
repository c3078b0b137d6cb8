/*
 * Restores one media file from a backup snapshot into shared storage, trying a direct file write
 * first and then a series of MediaStore inserts. write resolves the original sub-directory from
 * the snapshot path, calls writeDirect when all-files access is granted, and if that fails walks
 * an ordered list of (collection, directory) pairs through writeViaMediaStore until one succeeds.
 * Both paths stream bytes through the caller's writeTo callback, which is invoked afresh on each
 * attempt, so one file may be written several times. mimeTypeOf is a standalone helper callers use
 * to build the mimeType argument.
 */
package com.tencent.ep.transferui.media

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.util.KopiaPathMapper

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale

/**
 * 媒体文件写入辅助（SDK 内部）
 *
 * 检测到 [Environment.isExternalStorageManager] 为 true 时，
 * 直接用 java.io.File 写到原 sub_dir 并调用 MediaScannerConnection 触发扫描；
 * 未授权或直写失败则按 MediaStore 多策略链写入，最后兜底到 fallback dir。
 */
internal object MediaRestoreWriter {

    private const val TAG = "MediaRestoreWriter"
    /** 拿不到原 sub_dir 时的兜底目录 */
    private const val FALLBACK_DIR_NAME = "EP传输助手"

    /**
     * 按 [snapshotPath] 写入一个媒体文件。
     *
     * @param snapshotPath kopia snapshot 路径（用于解析原 sub_dir）
     * @param fileName 文件名（含扩展名）
     * @param isVideo true 视频 / false 图片
     * @param modifiedMs 原修改时间（毫秒）
     * @param mimeType MIME type，如 "image/jpeg" / "video/mp4"
     * @param writeTo 把字节流写出去的回调
     * @return true 写入成功
     */
    fun write(
        context: Context,
        snapshotPath: String,
        fileName: String,
        isVideo: Boolean,
        modifiedMs: Long,
        mimeType: String,
        writeTo: (OutputStream) -> Unit
    ): Boolean {
        // An empty result means the original directory is unknown; every later step then targets
        // fallbackDir instead.
        val originalDir = KopiaPathMapper.subDirOf(snapshotPath)
        // 路径 1：MANAGE_EXTERNAL_STORAGE 直写
        val canDirect = hasAllFilesAccess()
        if (canDirect) {
            // writeDirect catches its own exceptions, so any failure arrives here as false and
            // falls through to the MediaStore chain.
            val directOk = writeDirect(context, originalDir, fileName, isVideo, modifiedMs, writeTo)
            if (directOk) return true
            TransferLog.w(TAG, "[$fileName] 直写失败，降级 MediaStore")
        }
        // 路径 2：MediaStore 写入（若 originalDir 为空，写到 fallback 目录）
        val fallbackDir = fallbackDir(isVideo)
        // 多策略写入尝试链：
        // 1. (collection, targetDir)
        // 2. (Downloads, targetDir)
        // 3. (Files, targetDir)
        // 4. (collection, fallbackDir)
        val chain = mutableListOf<Pair<Uri, String>>()
        val mediaUri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val targetDir = if (originalDir.isNotEmpty()) originalDir else fallbackDir
        // Example: a photo whose original dir is "DCIM/Camera" gets (Images, DCIM/Camera), then on
        // API 29+ (Downloads, DCIM/Camera) and (Files, DCIM/Camera), then (Images,
        // Pictures/EP传输助手); with an empty original dir the chain is only (Images,
        // Pictures/EP传输助手).
        chain.add(mediaUri to targetDir)
        // The Downloads and Files fallbacks are only added when a real original directory exists,
        // since retrying the fallback dir in other collections would gain nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && originalDir.isNotEmpty()) {
            chain.add(MediaStore.Downloads.EXTERNAL_CONTENT_URI to targetDir)
            chain.add(MediaStore.Files.getContentUri("external_primary") to targetDir)
        }
        // Skipped when targetDir already is the fallback, so the same pair is never tried twice.
        if (targetDir != fallbackDir) {
            chain.add(mediaUri to fallbackDir)
        }
        for ((collection, dirToUse) in chain) {
            val ok = writeViaMediaStore(
                context, collection, dirToUse, fileName, isVideo, modifiedMs, mimeType, writeTo
            )
            if (ok) {
                // Warns only when the file ended up in the fallback dir despite a known original
                // directory.
                if (dirToUse == fallbackDir && originalDir.isNotEmpty()) {
                    TransferLog.w(TAG,
                        "[$fileName] 原目录 $originalDir 不可写，已还原到 $fallbackDir"
                    )
                }
                return true
            }
        }
        // Reached only after every pair in the chain returned false.
        TransferLog.e(TAG, "[$fileName] 所有写入方式均失败, originalDir=$originalDir")
        return false
    }

    /**
     * 按扩展名推断 MIME type（未覆盖的按 isVideo 兜底）
     */
    fun mimeTypeOf(fileName: String, isVideo: Boolean): String {
        // A name without a dot yields "" and lands in the else branch, so "clip" with isVideo true
        // gives "video/mp4"; Locale.ROOT keeps case folding independent of the device locale.
        val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "avif" -> "image/avif"
            "heic" -> "image/heic"
            "heif" -> "image/heif"
            "bmp" -> "image/bmp"
            "tif", "tiff" -> "image/tiff"
            "dng" -> "image/x-adobe-dng"
            "mp4", "m4v" -> "video/mp4"
            "webm" -> "video/webm"
            "mov" -> "video/quicktime"
            "mkv" -> "video/x-matroska"
            "3gp", "3gpp" -> "video/3gpp"
            "avi" -> "video/x-msvideo"
            "flv" -> "video/x-flv"
            "ts", "mts", "m2ts" -> "video/mp2t"
            "wmv" -> "video/x-ms-wmv"
            "mpg", "mpeg" -> "video/mpeg"
            else -> if (isVideo) "video/mp4" else "image/jpeg"
        }
    }

    /** 检查当前是否已授予 MANAGE_EXTERNAL_STORAGE（API<30 直接视为已授权） */
    private fun hasAllFilesAccess(): Boolean {
        // Below API 30 the all-files permission does not exist, so the direct path is always
        // attempted there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true
        return try {
            Environment.isExternalStorageManager()
        } catch (t: Throwable) {
            // Any failure of the check counts as not granted, sending the file to MediaStore.
            false
        }
    }

    /**
     * Writes with java.io into external storage, then sets the modification time and asks the
     * media scanner to index the file; returns false rather than throwing on any failure.
     */
    private fun writeDirect(
        context: Context,
        originalDir: String,
        fileName: String,
        isVideo: Boolean,
        modifiedMs: Long,
        writeTo: (OutputStream) -> Unit
    ): Boolean {
        return runCatching {
            // These `return false` statements exit writeDirect itself, because runCatching is
            // inline.
            val ext = Environment.getExternalStorageDirectory() ?: return false
            val targetDir = if (originalDir.isNotEmpty()) originalDir else fallbackDir(isVideo)
            val targetFile = File(ext, targetDir).apply {
                // Comparing canonical paths rejects a targetDir containing ".." that would resolve
                // outside the storage root.
                if (!isWithin(ext, this)) {
                    TransferLog.w(TAG, "[$fileName] 目标目录不在外部存储内: $targetDir")
                    return false
                }
                if (!exists() && !mkdirs()) {
                    TransferLog.w(TAG, "[$fileName] 创建目录失败: $absolutePath")
                    return false
                }
            }
            val targetPath = File(targetFile, fileName)
            // The same check on the file name rejects names with separators or ".." that escape
            // targetDir.
            if (!isWithin(targetFile, targetPath)) {
                TransferLog.w(TAG, "[$fileName] 文件名不在目标目录内: $targetDir")
                return false
            }
            try {
                FileOutputStream(targetPath).use { out ->
                    writeTo(out)
                    out.flush()
                }
            } catch (t: Throwable) {
                // Removes the partial file before rethrowing, so getOrElse reports false and the
                // MediaStore path can recreate it.
                targetPath.delete()
                throw t
            }
            // 设置原修改时间
            if (modifiedMs > 0) targetPath.setLastModified(modifiedMs)
            // 触发媒体扫描
            MediaScannerConnection.scanFile(
                context,
                arrayOf(targetPath.absolutePath),
                null,
                null
            )
            TransferLog.d(TAG, "[$fileName] 直写成功: ${targetPath.absolutePath}")
            true
        }.getOrElse { e ->
            TransferLog.w(TAG, "[$fileName] 直写异常: ${e.message}")
            false
        }
    }

    private fun writeViaMediaStore(
        context: Context,
        collection: Uri,
        dirToUse: String,
        fileName: String,
        isVideo: Boolean,
        modifiedMs: Long,
        mimeType: String,
        writeTo: (OutputStream) -> Unit
    ): Boolean {
        val cr = context.contentResolver
        // The slash-terminated form is used in both the inserted values and the delete/query
        // selections, so the records match; "DCIM/Camera" becomes "DCIM/Camera/".
        val relativePath = if (!dirToUse.endsWith("/")) "$dirToUse/" else dirToUse
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // MediaStore stores DATE_MODIFIED in seconds, so 5000 ms becomes 5.
            if (modifiedMs > 0) put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedMs / 1000L)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                // IS_PENDING 1 keeps the entry hidden from other apps until the update below sets
                // it to 0; below API 29 neither column is set and dirToUse is not used.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        var itemUri: Uri? = null
        try {
            // 同名覆盖前先删除已有记录（失败忽略）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clears an earlier record with the same name and path so the restored file takes
                // its place; failures are only logged.
                runCatching {
                    cr.delete(
                        collection,
                        "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?",
                        arrayOf(fileName, relativePath)
                    )
                }.onFailure { e ->
                    TransferLog.d(TAG, "[$fileName] 删除已有记录失败（忽略）: ${e.message}")
                }
            }
            itemUri = cr.insert(collection, values)
            // insert 返回 null 时，按 (DISPLAY_NAME, RELATIVE_PATH) 查询既有条目作为写入目标
            if (itemUri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Takes the first row's _ID and appends it to the collection URI to get a writable
                // item URI.
                itemUri = cr.query(
                    collection,
                    arrayOf(MediaStore.MediaColumns._ID),
                    "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?",
                    arrayOf(fileName, relativePath),
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        ContentUris.withAppendedId(collection, cursor.getLong(0))
                    } else null
                }
            }
            // Returning here skips the catch, so nothing is cleaned up; the next chain entry is
            // tried.
            val targetUri = itemUri ?: return false
            val out = cr.openOutputStream(targetUri) ?: return false
            // use closes the stream even when writeTo throws; the exception then reaches the catch
            // below.
            out.use { writeTo(it) }
            // 写入完成，取消 pending 状态
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val finalizeValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                // Publishing the item only after the bytes are complete means other apps never see
                // a half-written file.
                cr.update(targetUri, finalizeValues, null, null)
            }
            TransferLog.d(TAG,
                "[$fileName] MediaStore 写入成功: collection=$collection path=$relativePath"
            )
            return true
        } catch (e: Throwable) {
            TransferLog.d(TAG,
                "[$fileName] MediaStore 写入失败: collection=$collection path=$relativePath err=${e.message}"
            )
            if (itemUri != null) {
                // Deletes whichever record was inserted or found for this attempt; a failed delete
                // is ignored.
                runCatching { cr.delete(itemUri, null, null) }
            }
            return false
        }
    }

    /** 判断 [target] 规范化后是否位于 [base] 之内（含 base 本身） */
    private fun isWithin(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // Appending the separator stops a sibling with a shared prefix, such as ".../DCIMX"
        // against ".../DCIM", from counting as inside.
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    /**
     * For example a video resolves to "Movies/EP传输助手" and an image to "Pictures/EP传输助手".
     */
    private fun fallbackDir(isVideo: Boolean): String =
        if (isVideo) "${Environment.DIRECTORY_MOVIES}/$FALLBACK_DIR_NAME"
        else "${Environment.DIRECTORY_PICTURES}/$FALLBACK_DIR_NAME"
}
