/*
 * Streams a restore download's temp file into an OutputStream supplied by the caller.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.io.OutputStream

/**
 * 把恢复下载结果的临时文件内容写入给定输出流。
 */
internal class RestoreDownloadWriter(private val dl: HttpsUploadManager.RestoreDownloadResult) : (OutputStream) -> Unit {
        override fun invoke(os: OutputStream) {
            // Only the input stream is closed, and the output stream stays open for the caller.
            // Data is copied with an 8 KiB buffer.
            dl.tempFile.inputStream().use { it.copyTo(os, 8 * 1024) }
        }
}
