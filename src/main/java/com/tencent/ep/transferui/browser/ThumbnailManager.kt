/*
 * Keeps a singleton index of device images and videos from MediaStore, keyed by display name, and
 * loads small thumbnails from content URIs. The first existence check builds the index lazily, and
 * the index can be rebuilt on demand. Each index change and read happens under the instance lock,
 * and a volatile flag skips the build once it has succeeded. Video thumbnails come from a frame at
 * the start of the video, then get scaled. Image thumbnails are decoded in two passes with
 * power-of-two subsampling.
 */
package com.tencent.ep.transferui.browser

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 缩略图加载管理器
 * 负责本地缩略图加载和本地文件判断
 */
class ThumbnailManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "ThumbnailManager"
        /**
         * Target thumbnail edge in pixels. It sets the subsampling threshold for images and the
         * longest side for scaled video frames.
         */
        private const val THUMB_SIZE = 200

        @Volatile
        private var instance: ThumbnailManager? = null

        @JvmStatic
        fun getInstance(context: Context): ThumbnailManager {
            // Double-checked locking stores the application context, so the singleton keeps that
            // context rather than the caller's.
            return instance ?: synchronized(this) {
                instance ?: ThumbnailManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val contentResolver: ContentResolver = context.contentResolver

    // 本地媒体文件索引
    private val localMediaIndex: MutableMap<String, LocalMediaInfo> = HashMap()
    /**
     * Read without the lock in ensureLocalMediaIndex. buildLocalMediaIndex checks it again under
     * the lock, so concurrent first calls build only once.
     */
    @Volatile
    private var localMediaIndexBuilt: Boolean = false

    /**
     * 本地媒体信息
     */
    private data class LocalMediaInfo(
        val contentUri: Uri,
        val filePath: String?,
        val size: Long
    )

    /**
     * 构建本地媒体文件索引
     */
    @Synchronized
    fun buildLocalMediaIndex() {
        if (localMediaIndexBuilt) {
            return
        }

        /**
         * If either query throws, the flag stays false and the next check retries. Any entries
         * already added remain and are overwritten on the retry.
         */
        try {
            queryLocalMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // Videos are queried after images, so a video sharing an image's display name replaces
            // that image's entry.
            queryLocalMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

            localMediaIndexBuilt = true
            TransferLog.d(TAG, "本地媒体索引构建完成: " + localMediaIndex.size + " 个文件")
        } catch (e: Exception) {
            TransferLog.w(TAG, "构建本地媒体索引失败: " + e.message)
        }
    }

    /**
     * 重建本地媒体文件索引
     */
    @Synchronized
    fun rebuildLocalMediaIndex() {
        // The map is cleared and the flag reset under the same lock, so no reader sees a
        // half-emptied index.
        localMediaIndex.clear()
        localMediaIndexBuilt = false
        buildLocalMediaIndex()
    }

    /**
     * 确保本地媒体索引已构建
     */
    private fun ensureLocalMediaIndex() {
        if (!localMediaIndexBuilt) {
            buildLocalMediaIndex()
        }
    }

    /**
     * 查询本地媒体文件
     */
    private fun queryLocalMedia(uri: Uri) {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )

        // A null cursor adds nothing for this collection, and the build is still marked done.
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor == null) {
            return
        }

        cursor.use { c ->
            val idColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameColumn = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeColumn = c.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val pathColumn = c.getColumnIndex(MediaStore.MediaColumns.DATA)

            while (c.moveToNext()) {
                val id = c.getLong(idColumn)

                // Rows without a display name are skipped because the name is the index key.
                val displayName = if (nameColumn >= 0) c.getString(nameColumn) ?: "" else ""

                if (displayName.isEmpty()) {
                    continue
                }

                val size = if (sizeColumn >= 0) c.getLong(sizeColumn) else 0L
                val filePath = if (pathColumn >= 0) c.getString(pathColumn) else null

                val contentUri = ContentUris.withAppendedId(uri, id)
                // Keys are names only, so two files named IMG_1.jpg in different folders leave
                // just the last row read.
                localMediaIndex[displayName] = LocalMediaInfo(contentUri, filePath, size)
            }
        }
    }

    /**
     * 加载本地缩略图
     *
     * @param contentUri 媒体文件的 content URI
     * @param isVideo 是否为视频
     * @return 缩略图 Bitmap
     */
    fun loadLocalThumbnail(contentUri: Uri, isVideo: Boolean): Bitmap? {
        return try {
            if (isVideo) {
                val retriever = MediaMetadataRetriever()
                var result: Bitmap?
                try {
                    retriever.setDataSource(context, contentUri)
                    // Takes the sync frame closest to time 0, which usually means the first
                    // keyframe.
                    result = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    result = scale(result)
                } finally {
                    // Release runs even if setDataSource throws, and release errors are swallowed
                    // so they cannot replace the result.
                    try {
                        retriever.release()
                    } catch (e: Exception) {
                        // ignore
                    }
                }
                result
            } else {
                decodeThumbnail(contentUri)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载本地缩略图失败: " + contentUri + " - " + e.message)
            null
        }
    }

    /**
     * 检查文件是否在本地存在
     *
     * @param file 媒体文件项
     * @return true 如果文件在本地存在
     */
    fun isFileExistsLocally(file: MediaFileItem): Boolean {
        ensureLocalMediaIndex()

        // The HashMap is read under the lock because build and rebuild mutate it.
        val localInfo = synchronized(this) { localMediaIndex[file.name] } ?: return false

        // 双重确认：文件名匹配 + 大小匹配（如果有大小信息）
        if (file.size > 0 && localInfo.size > 0 && file.size != localInfo.size) {
            return false
        }

        // 尝试直接检查 filePath
        val localPath = localInfo.filePath
        if (localPath != null && localPath.isNotEmpty()) {
            val localFile = File(localPath)
            if (localFile.exists() && localFile.length() > 0) {
                return true
            }
        }

        // 如果 filePath 无效，尝试通过 ContentResolver 验证
        try {
            // Reaching the content URI counts as present, including when the stream comes back
            // null. Only an exception reports the file missing.
            val inputStream = contentResolver.openInputStream(localInfo.contentUri)
            if (inputStream != null) {
                inputStream.use { it.read() }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 解码缩略图
     */
    private fun decodeThumbnail(uri: Uri): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // The first pass reads only dimensions and consumes the stream, so a fresh stream is
        // opened for the real decode.
        var inputStream = contentResolver.openInputStream(uri)
        inputStream?.use {
            BitmapFactory.decodeStream(it, null, options)
        }

        options.inSampleSize = calculateInSampleSize(options)
        options.inJustDecodeBounds = false

        inputStream = contentResolver.openInputStream(uri)
        var bitmap: Bitmap? = null
        inputStream?.use {
            bitmap = BitmapFactory.decodeStream(it, null, options)
        }

        return bitmap
    }

    /**
     * 计算采样率
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        // Dimensions are halved first. For 4000x3000, the halves 2000x1500 give samples 2, 4, 8,
        // stopping at 250x187. The result is 8, so the decode is about 500x375. A failed bounds
        // read leaves -1 sizes, which become 0 and return 1.
        val height = options.outHeight / 2
        val width = options.outWidth / 2
        var inSampleSize = 1

        while (height / inSampleSize >= THUMB_SIZE && width / inSampleSize >= THUMB_SIZE) {
            inSampleSize *= 2
        }

        return inSampleSize
    }

    /**
     * 缩放 Bitmap
     */
    private fun scale(bitmap: Bitmap?): Bitmap? {
        // Null, or a frame already within 200x200, is returned unchanged.
        if (bitmap == null || (bitmap.width <= THUMB_SIZE && bitmap.height <= THUMB_SIZE)) {
            return bitmap
        }

        // For a 1920x1080 frame the scale is 200/1920, about 0.104, which gives 200x112 after
        // truncation.
        val scale = THUMB_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val width = (bitmap.width * scale).toInt()
        val height = (bitmap.height * scale).toInt()

        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
