/*
 * Handles file work for a transfer layer rooted at one directory: it resolves relative paths
 * inside that root, lists and inspects files, and streams chunks out of and into files by transfer
 * id. setRootDirectory must succeed first; until then lookups return null, empty or failure.
 * Sending runs prepareSend, then readChunk, then finishSend or cancelSend. Receiving runs
 * prepareReceive or prepareReceiveWithOffset, then writeChunk, then finishReceive or
 * cancelReceive. Open RandomAccessFile handles live in two concurrent maps keyed by transfer id,
 * and cleanup closes and drops all of them.
 */
package com.tencent.ep.transfer.file

import android.webkit.MimeTypeMap
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.FileType
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class FileTransferHandler {

    companion object {
        private const val TAG = "FileTransferHandler"
    }

    /**
     * Null until setRootDirectory accepts a directory; every path lookup resolves against this
     * value.
     */
    private var rootDirectory: File? = null

    /**
     * Receive contexts keyed by transfer id; each holds a read-write handle that stays open until
     * finish, cancel or cleanup.
     */
    private val receiveStreams = ConcurrentHashMap<String, ReceiveContext>()

    private val sendStreams = ConcurrentHashMap<String, SendContext>()

    fun setRootDirectory(path: String): TransferResult<Unit> {
        return setRootDirectory(File(path))
    }

    /**
     * Creates missing directories first, so a fresh path is accepted, but an existing regular file
     * is rejected and the previous root is kept.
     */
    fun setRootDirectory(dir: File): TransferResult<Unit> {
        return try {
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!dir.isDirectory) {
                return TransferResult.failure(Exception("路径不是目录: ${dir.absolutePath}"))
            }
            rootDirectory = dir
            TransferLog.i(TAG, "Root directory set to: ${dir.absolutePath}")
            TransferResult.success(Unit)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to set root directory: ${e.message}")
            TransferResult.failure(e)
        }
    }

    fun getRootDirectory(): File? = rootDirectory

    fun isRootDirectorySet(): Boolean = rootDirectory != null

    fun getAbsoluteFile(relativePath: String): File? {
        return rootDirectory?.let { resolveInRoot(it, relativePath) }
    }

    /**
     * Returns the non-canonical File only when its canonical form is the root itself or lies below
     * it; null when it escapes the root or canonicalisation throws.
     */
    private fun resolveInRoot(root: File, relativePath: String): File? {
        val file = File(root, relativePath)
        return try {
            val base = root.canonicalFile
            val target = file.canonicalFile
            // The separator suffix stops a sibling prefix from matching: with root /data/r,
            // "../rx/a" becomes /data/rx/a, which does not start with "/data/r/" and is refused;
            // "../x" is refused the same way.
            if (target == base || target.path.startsWith(base.path + File.separator)) file else null
        } catch (e: IOException) {
            null
        }
    }

    fun fileExists(relativePath: String): Boolean {
        val file = getAbsoluteFile(relativePath)
        return file != null && file.exists() && file.isFile
    }

    fun isDirectory(relativePath: String): Boolean {
        val file = getAbsoluteFile(relativePath)
        return file != null && file.exists() && file.isDirectory
    }

    /**
     * Returns an empty list when the root is unset, the path escapes the root, or the target is
     * missing or not a directory.
     */
    fun listDirectory(relativePath: String): List<FileMeta> {
        val root = rootDirectory ?: return emptyList()
        // An empty path means the root itself and skips resolution.
        val dir = if (relativePath.isEmpty()) root else resolveInRoot(root, relativePath) ?: return emptyList()
        
        if (!dir.exists() || !dir.isDirectory) {
            TransferLog.w(TAG, "Directory not found or not a directory: ${dir.absolutePath}")
            return emptyList()
        }

        // Directories first, then by lower-cased name
        return dir.listFiles()?.map { file ->
            val relPath = if (relativePath.isEmpty()) {
                file.name
            } else {
                "$relativePath/${file.name}"
            }
            // Built the same way for files and directories; directories get size 0 because only
            // regular files report a length here.
            FileMeta(
                relPath,
                true,
                if (file.isFile) file.length() else 0L,
                null,
                file.name,
                file.lastModified()
            )
        }?.sortedWith(compareBy({ !File(root, it.path).isDirectory }, { it.name.lowercase(Locale.getDefault()) })) ?: emptyList()
    }

    /**
     * -1 means missing, not a regular file, root unset or outside the root, so a real empty file
     * stays distinguishable as 0.
     */
    fun getFileSize(relativePath: String): Long {
        val file = getAbsoluteFile(relativePath)
        return if (file != null && file.exists() && file.isFile) {
            file.length()
        } else {
            -1L
        }
    }

    /**
     * Null only when the root is unset or the path escapes it; a missing file still yields
     * metadata with false, zero size and zero timestamp.
     */
    fun getFileMeta(relativePath: String): FileMeta? {
        val file = getAbsoluteFile(relativePath) ?: return null
        return if (file.exists()) {
            FileMeta(
                relativePath,
                true,
                file.length(),
                null,
                file.name,
                file.lastModified()
            )
        } else {
            FileMeta(
                relativePath,
                false,
                0L,
                null,
                file.name,
                0L
            )
        }
    }

    /**
     * Works on the string alone and needs no root. Example: "clip.MP4" gives "mp4", whose MIME
     * type starts with video/, so VIDEO; a name without a dot gives OTHER.
     */
    fun getFileType(filePath: String): FileType {
        val extension = filePath.substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (extension.isEmpty()) return FileType.OTHER
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return when {
            mime?.startsWith("image/") == true -> FileType.IMAGE
            mime?.startsWith("video/") == true -> FileType.VIDEO
            else -> FileType.OTHER
        }
    }

    fun calculateMd5(relativePath: String): String? {
        val file = getAbsoluteFile(relativePath) ?: return null
        // A directory passes this check but makes FileInputStream throw, which ends in the catch
        // and returns null.
        if (!file.exists()) return null

        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                // Streams the file in 8 KB blocks so memory use does not grow with file size.
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
            // string.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to calculate MD5: ${e.message}")
            null
        }
    }

    fun deleteFile(relativePath: String): TransferResult<Unit> {
        // Null from resolution covers both an unset root and a path outside the root; a file that
        // is already absent counts as success.
        val file = getAbsoluteFile(relativePath) ?: return TransferResult.failure(Exception("根目录未设置"))
        return try {
            if (file.exists()) {
                if (file.delete()) {
                    TransferResult.success(Unit)
                } else {
                    TransferResult.failure(Exception("删除失败"))
                }
            } else {
                TransferResult.success(Unit)
            }
        } catch (e: Exception) {
            TransferResult.failure(e)
        }
    }

    /**
     * Opens the file read-only and keeps the handle under transferId until finishSend or
     * cancelSend; the success value is the file length.
     */
    fun prepareSend(transferId: String, relativePath: String): TransferResult<Long> {
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))
        val file = resolveInRoot(root, relativePath)
            ?: return TransferResult.failure(Exception("路径无效: $relativePath"))

        if (!file.exists() || !file.isFile) {
            return TransferResult.failure(Exception("文件不存在: $relativePath"))
        }

        return try {
            val raf = RandomAccessFile(file, "r")
            sendStreams[transferId] = SendContext(
                transferId,
                relativePath,
                file,
                raf,
                file.length()
            )
            TransferLog.d(TAG, "Prepared to send: $relativePath, size=${file.length()}")
            TransferResult.success(file.length())
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare send: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * Seeks on every call, so chunks may be read in any order or re-read. A short read is trimmed:
     * with a 10-byte file, offset 8 and length 4 return 2 bytes; at or past the end an empty array
     * comes back.
     */
    fun readChunk(transferId: String, offset: Long, length: Int): TransferResult<ByteArray> {
        val context = sendStreams[transferId] ?: return TransferResult.failure(
            Exception("发送上下文不存在: $transferId")
        )

        return try {
            context.raf.seek(offset)
            val buffer = ByteArray(length)
            val bytesRead = context.raf.read(buffer)
            if (bytesRead <= 0) {
                TransferResult.success(ByteArray(0))
            } else if (bytesRead == length) {
                TransferResult.success(buffer)
            } else {
                TransferResult.success(buffer.copyOf(bytesRead))
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to read chunk: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * Closes and drops the stored context; an unknown id only logs.
     */
    fun finishSend(transferId: String) {
        sendStreams.remove(transferId)?.close()
        TransferLog.d(TAG, "Finished send: $transferId")
    }

    /**
     * setLength sets the file to exactly size, truncating a longer existing file and
     * zero-extending a shorter one.
     */
    fun prepareReceive(transferId: String, relativePath: String, size: Long): TransferResult<File> {
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))

        return try {
            val file = resolveInRoot(root, relativePath)
                ?: return TransferResult.failure(Exception("路径无效: $relativePath"))
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                file.createNewFile()
            }
            val raf = RandomAccessFile(file, "rw")
            // The handle is not yet stored in the map, so it must be closed here or it would stay
            // open.
            try {
                raf.setLength(size)
            } catch (e: Exception) {
                raf.close()
                throw e
            }
            // A context already stored under the same id is replaced and its handle closed.
            receiveStreams.put(transferId, ReceiveContext(
                transferId,
                relativePath,
                file,
                raf,
                size
            ))?.close()
            TransferLog.d(TAG, "Prepared to receive: ${file.absolutePath}")
            TransferResult.success(file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare receive: ${e.message}")
            TransferResult.failure(e)
        }
    }
    
    /**
     * Grows the file to at least writeOffset + size and never shrinks it, so bytes already present
     * survive a resumed transfer. Example: an 800-byte file with writeOffset 1000 and size 500
     * becomes 1500 bytes.
     */
    fun prepareReceiveWithOffset(
        transferId: String, 
        relativePath: String, 
        size: Long, 
        writeOffset: Long
    ): TransferResult<File> {
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))
        
        return try {
            val file = resolveInRoot(root, relativePath)
                ?: return TransferResult.failure(Exception("路径无效: $relativePath"))
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                file.createNewFile()
            }
            val raf = RandomAccessFile(file, "rw")
            try {
                if (raf.length() < writeOffset + size) {
                    raf.setLength(writeOffset + size)
                }
            } catch (e: Exception) {
                raf.close()
                throw e
            }
            receiveStreams.put(transferId, ReceiveContext(
                transferId,
                relativePath,
                file,
                raf,
                size,
                baseOffset = writeOffset
            ))?.close()
            TransferLog.d(TAG, "Prepared to receive with offset: ${file.absolutePath}, writeOffset=$writeOffset, size=$size")
            TransferResult.success(file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare receive with offset: ${e.message}")
            TransferResult.failure(e)
        }
    }

    fun writeChunk(transferId: String, offset: Long, data: ByteArray): TransferResult<Unit> {
        val context = receiveStreams[transferId] ?: return TransferResult.failure(
            Exception("接收上下文不存在: $transferId")
        )

        return try {
            // Chunk offsets are relative to the base: with baseOffset 1000, offset 200 writes at
            // byte 1200; plain prepareReceive leaves the base at zero.
            val actualOffset = context.baseOffset + offset
            context.raf.seek(actualOffset)
            context.raf.write(data)
            // Counts bytes written, not distinct positions, so writing the same chunk twice counts
            // it twice.
            context.receivedBytes += data.size
            TransferResult.success(Unit)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to write chunk: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * The context is removed before closing, so the id is gone even if close throws.
     */
    fun finishReceive(transferId: String): TransferResult<File> {
        val context = receiveStreams.remove(transferId) ?: return TransferResult.failure(
            Exception("接收上下文不存在: $transferId")
        )

        return try {
            context.close()
            TransferLog.d(TAG, "Finished receive: ${context.file.absolutePath}")
            TransferResult.success(context.file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to finish receive: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * Deletes the whole file, including any bytes that were there before a resumed receive began.
     */
    fun cancelReceive(transferId: String) {
        receiveStreams.remove(transferId)?.let { context ->
            try {
                context.close()
                context.file.delete()
                TransferLog.d(TAG, "Cancelled receive: ${context.file.absolutePath}")
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to cancel receive: ${e.message}")
            }
        }
    }

    fun cancelSend(transferId: String) {
        sendStreams.remove(transferId)?.close()
        TransferLog.d(TAG, "Cancelled send: $transferId")
    }

    /**
     * Percentage of the size given at prepare time, not including baseOffset: 250 of 1000 bytes
     * gives 25.0. Returns 0 for an unknown id or a zero size.
     */
    fun getReceiveProgress(transferId: String): Float {
        return receiveStreams[transferId]?.let { context ->
            if (context.size > 0) {
                (context.receivedBytes.toFloat() / context.size) * 100
            } else {
                0f
            }
        } ?: 0f
    }

    /**
     * Closes every open handle before clearing each map, so no stored handle is left unclosed.
     */
    fun cleanup() {
        receiveStreams.values.forEach { it.close() }
        receiveStreams.clear()
        sendStreams.values.forEach { it.close() }
        sendStreams.clear()
        TransferLog.d(TAG, "Cleaned up all resources")
    }
}
