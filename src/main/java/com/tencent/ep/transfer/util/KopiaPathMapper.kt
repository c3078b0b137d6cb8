/*
 * Maps virtual paths to files under external storage by stripping one known media prefix and
 * joining the rest to the storage root. Resolution and first-segment lookup share this stripping,
 * and resolution rejects any result whose canonical path escapes the root.
 */
package com.tencent.ep.transfer.util

import android.os.Environment

import java.io.File

/**
 * Kopia 端侧给出的虚拟路径安全解析器。
 *
 * Kopia 的文件路径形如 `Media/Photos/2023/IMG_001.jpg` 或 `Documents/file.pdf`，
 * 需要剥离虚拟前缀后拼到 External Storage 根目录。
 */
object KopiaPathMapper {

    /** 剥离 Kopia 虚拟前缀。空串返回空串。 */
    @JvmStatic
    fun cleanVirtualPrefix(virtualPath: String): String {
        if (virtualPath.isEmpty()) return ""
        var result = virtualPath
        for (regex in VIRTUAL_PREFIX_REGEX) {
            result = regex.replace(result, "")
            // Stops after the first pattern that changes the string, so "/Media/Photos/Photos/x"
            // becomes "Photos/x"; unprefixed paths come back unchanged.
            if (result != virtualPath) break
        }
        return result
    }

    /**
     * 把 Kopia 虚拟路径映射到真实的 File 对象（基于 Android External Storage）。
     */
    @JvmStatic
    fun resolveRealFile(virtualPath: String): File? {
        val clean = cleanVirtualPrefix(virtualPath)
        if (clean.isEmpty()) return null
        val root = Environment.getExternalStorageDirectory() ?: return null
        val file = File(root, clean)
        return if (isInside(root, file)) file else null
    }

    private fun isInside(root: File, file: File): Boolean {
        return try {
            val rootPath = root.canonicalPath
            val filePath = file.canonicalPath
            // The appended separator keeps a sibling such as "/sdcard0" from passing as inside
            // "/sdcard", after canonicalisation resolves "..".
            filePath == rootPath || filePath.startsWith(rootPath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /** 取剥离虚拟前缀后路径中的第一段目录名，找不到时返回空串。 */
    @JvmStatic
    fun subDirOf(virtualPath: String): String {
        val clean = cleanVirtualPrefix(virtualPath)
        if (clean.isEmpty()) return ""
        val slash = clean.indexOf('/')
        // "2023/a.jpg" gives "2023"; "a.jpg" or a leading slash gives "".
        return if (slash > 0) clean.substring(0, slash) else ""
    }

    private val VIRTUAL_PREFIX_REGEX: List<Regex> = listOf(
        Regex("^/?Media/Photos(?:/|$)"),
        Regex("^/?Media/Videos(?:/|$)"),
        Regex("^/?Photos(?:/|$)"),
        Regex("^/?Videos(?:/|$)")
    )
}
