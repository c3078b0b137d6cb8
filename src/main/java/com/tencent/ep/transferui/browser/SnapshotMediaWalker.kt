/*
 * Walks a remote directory tree level by level through a caller-supplied function that returns one
 * JSON array per directory. walk queues directories with their depth and hands each listing to
 * parse, which splits entries into media files and subdirectory paths relative to the root; depth
 * and directory-count caps bound the walk.
 */
package com.tencent.ep.transferui.browser

import com.tencent.ep.transfer.https.MtimeProtocol
import com.tencent.ep.transfer.log.TransferLog
import org.json.JSONArray
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Locale

/**
 * 逐层列出远端目录（JSON 数组），收集其中的媒体文件为 [MediaFileItem]。
 *
 * 遍历深度上限 16，目录总数上限 4096。isVideo 用扩展名判定。
 */
object SnapshotMediaWalker {

    private const val TAG = "SnapshotMediaWalker"
    private const val MAX_DEPTH = 16
    private const val MAX_DIRS = 4096

    private val IMAGE_EXTS = hashSetOf(
        "jpg", "jpeg", "png", "heic", "heif", "webp", "gif", "bmp", "dng", "avif", "tif", "tiff"
    )
    private val VIDEO_EXTS = hashSetOf(
        "mp4", "mov", "avi", "mkv", "3gp", "3gpp", "webm", "m4v", "ts", "flv", "wmv", "mpg", "mpeg", "mts", "m2ts"
    )

    fun isVideoName(name: String): Boolean = VIDEO_EXTS.contains(ext(name))
    fun isMediaName(name: String): Boolean {
        val e = ext(name); return IMAGE_EXTS.contains(e) || VIDEO_EXTS.contains(e)
    }
    /**
     * Takes the text after the last dot, lowercased; a name without a dot yields an empty
     * extension, which matches neither set.
     */
    private fun ext(name: String): String = name.substringAfterLast('.', "").lowercase(Locale.ROOT)

    class Entries(val files: List<MediaFileItem>, val dirs: List<String>)

    fun walk(listDir: (String) -> String): List<MediaFileItem> {
        val result = ArrayList<MediaFileItem>()
        // removeFirst paired with addLast makes this a FIFO queue, so directories are visited
        // breadth-first; the root is the empty path at depth 0.
        val stack = ArrayDeque<Pair<String, Int>>()
        stack.addLast("" to 0)
        var dirs = 0
        while (stack.isNotEmpty()) {
            val (dir, depth) = stack.removeFirst()
            // Checked before counting, so at most MAX_DIRS listings are requested and any
            // directories still queued are dropped.
            if (dirs >= MAX_DIRS) {
                TransferLog.w(TAG, "目录数达到上限 $MAX_DIRS，停止遍历")
                break
            }
            dirs++
            val json = try {
                listDir(dir)
            } catch (e: Exception) {
                TransferLog.w(TAG, "列出目录 ${dir.ifEmpty { "/" }} 失败: ${e.message}")
                // A failed listing skips only this directory; it still counts toward MAX_DIRS and
                // its children are never queued.
                continue
            }
            val entries = parse(json, dir)
            result.addAll(entries.files)
            // Children of a depth-16 directory are not queued, so only depths 0 through 16 are
            // listed.
            if (depth < MAX_DEPTH) {
                for (d in entries.dirs) stack.addLast(d to depth + 1)
            }
        }
        TransferLog.d(TAG, "遍历完成: 目录 $dirs 个，媒体文件 ${result.size} 个")
        return result
    }

    fun parse(json: String, parentDir: String): Entries {
        val files = ArrayList<MediaFileItem>()
        val subDirs = ArrayList<String>()
        if (json.isBlank()) return Entries(files, subDirs)
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val name = obj.optString("name", "")
                if (name.isEmpty()) continue
                // For example, parent "DCIM" and name "a.jpg" give "DCIM/a.jpg"; children of the
                // root keep the bare name.
                val path = if (parentDir.isEmpty()) name else "$parentDir/$name"
                if (obj.optString("type", "") == "dir") {
                    subDirs.add(path)
                } else if (isMediaName(name)) {
                    val size = obj.optLong("size", 0L)
                    // 优先取 "mtime"，没有时回落到 "modTime"，再经 MtimeProtocol.sanitize 过滤
                    val mtime = MtimeProtocol.sanitize(
                        if (obj.has("mtime")) obj.optLong("mtime", 0L) else obj.optLong("modTime", 0L)
                    )
                    val videoDuration = obj.optLong("duration", 0L)
                    files.add(MediaFileItem(name, path, size, mtime, isVideoName(name), videoDuration))
                }
            }
        } catch (e: Exception) {
            // A malformed array or element stops parsing at that point, but the entries collected
            // before it are still returned.
            TransferLog.e(TAG, "解析目录 ${parentDir.ifEmpty { "/" }} 失败: ${e.message}", e)
        }
        return Entries(files, subDirs)
    }
}
