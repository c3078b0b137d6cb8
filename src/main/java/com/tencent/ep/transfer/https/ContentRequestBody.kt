/*
 * Streaming OkHttp request body that sends remaining bytes, starting at offset, from either a file
 * or a content Uri. Each writeTo call opens the source anew and skips to the resume offset. It
 * then copies in chunks of at most 64 KiB, checks the shared cancel flag around every write and
 * reports progress as an absolute position out of resolvedSize.
 */
package com.tencent.ep.transfer.https

import android.net.Uri
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.source

internal class ContentRequestBody(
    private val manager: HttpsUploadManager,
    private val remaining: Long,
    private val cancelFlag: AtomicBoolean,
    private val fileId: String,
    private val useFile: Boolean,
    private val file: File?,
    private val contentUri: Uri?,
    private val offset: Long,
    private val resolvedSize: Long,
    private val progress: ((String, Long, Long) -> Unit)?
) : RequestBody() {
    override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()

    /**
     * The declared length is only the unsent part, not the whole size.
     */
    override fun contentLength(): Long = remaining

    override fun writeTo(sink: BufferedSink) {
        // With nothing left to send, the source is never opened.
        if (remaining <= 0L) return
        if (cancelFlag.get()) {
            throw IOException("upload cancelled before start: $fileId")
        }
        // useFile selects the source, and the matching file or contentUri must then be non-null or
        // the assertion throws.
        val rawSource: Source = if (useFile) {
            file!!.source()
        } else {
            val input = manager.appContext.contentResolver.openInputStream(contentUri!!)
                ?: throw IOException("cannot open uri=$contentUri")
            input.source()
        }
        rawSource.buffer().use { src ->
            // 续传时必须跳过已传成功的前缀字节，否则续传 PUT 会把文件开头的字节重复发给服务端。
            if (offset > 0L) {
                try {
                    // Skipping past the end raises EOFException, which is rethrown as an
                    // IOException so OkHttp fails the call.
                    src.skip(offset)
                } catch (e: EOFException) {
                    throw IOException("cannot skip to resume offset=$offset: ${e.message}", e)
                }
            }
            var sentExtra = offset  // 包含续传起点
            var left = remaining
            val buf = Buffer()
            while (left > 0L) {
                if (cancelFlag.get()) {
                    throw IOException("upload cancelled: $fileId sent=$sentExtra/${resolvedSize}")
                }
                // Reads up to 64 KiB or what is left; for example, remaining 100000 reads 65536
                // and then 34464.
                val read = src.read(buf, minOf(64L * 1024L, left))
                // If the source ends early, the copy stops with fewer bytes written than were
                // declared.
                if (read == -1L) break
                sink.write(buf, read)
                sentExtra += read
                left -= read
                // Checked again after each write, so a cancel is seen before progress is reported.
                if (cancelFlag.get()) {
                    throw IOException("upload cancelled: $fileId sent=$sentExtra/${resolvedSize}")
                }
                // With offset 1000, one 65536-byte read reports 66536 out of resolvedSize.
                progress?.invoke(fileId, sentExtra, resolvedSize)
            }
        }
    }
}
