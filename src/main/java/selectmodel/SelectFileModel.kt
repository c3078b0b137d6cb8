package selectmodel

import android.os.Environment
import java.io.File

/**
 * Archives on the phone's shared storage the picker offers: files received from chat apps
 * (pick source 2) or anywhere under the Download folder (source 1, where files from a PC land).
 */
class SelectFileModel {

    data class FileItem(val name: String, val path: String, val size: Long, val modified: Long)

    companion object {
        private val ARCHIVE_EXTENSIONS = setOf("zip", "rar", "7z")
        private const val MAX_DEPTH = 6

        /** Folders where chat apps keep received files, relative to the storage root. */
        private val CHAT_FOLDERS = listOf(
            "Download",
            "tencent/MicroMsg/Download",
            "Android/data/com.tencent.mm/MicroMsg/Download",
            "tencent/QQfile_recv",
            "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            "tencent/WeixinWork/filecache"
        )
    }

    /** The archives found, newest first. */
    fun loadFiles(pickFileFrom: Int): MutableList<FileItem> {
        val root = Environment.getExternalStorageDirectory()
        val folders = if (pickFileFrom == 1) listOf("Download") else CHAT_FOLDERS
        val found = LinkedHashMap<String, FileItem>()
        for (folder in folders) {
            collect(File(root, folder), 0, found)
        }
        return found.values.sortedByDescending { it.modified }.toMutableList()
    }

    private fun collect(dir: File, depth: Int, out: MutableMap<String, FileItem>) {
        if (depth > MAX_DEPTH) return
        val children = dir.listFiles() ?: return
        for (f in children) {
            if (f.isDirectory) {
                collect(f, depth + 1, out)
            } else if (f.extension.lowercase() in ARCHIVE_EXTENSIONS) {
                out[f.absolutePath] = FileItem(f.name, f.absolutePath, f.length(), f.lastModified())
            }
        }
    }
}
