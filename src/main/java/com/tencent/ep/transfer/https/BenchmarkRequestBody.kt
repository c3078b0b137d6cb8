/*
 * Streams a zero-filled upload body of streamSize bytes for one benchmark stream in 64 KB chunks.
 * Each chunk is added to both the shared total counter and this stream's slot in
 * streamWrittenBytes. The bodyWritten flag makes the body one-shot, and cancelRequested is checked
 * before every chunk, so a cancel aborts the write with an IOException.
 */
package com.tencent.ep.transfer.https

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * 基准测试用的零填充请求体，只能写一次；
 * 按 64KB 分块写入，每块写入前检查取消标志，并累计总写入字节与本流写入字节。
 */
internal class BenchmarkRequestBody(
    private val streamSize: Long,
    private val bodyWritten: AtomicBoolean,
    private val cancelRequested: AtomicBoolean,
    private val writtenBytes: AtomicLong,
    private val streamWrittenBytes: AtomicLongArray,
    private val streamIndex: Int
) : RequestBody() {
    override fun contentType() = "application/octet-stream".toMediaTypeOrNull()
    override fun contentLength() = streamSize
    override fun writeTo(sink: BufferedSink) {
        // A second writeTo call fails rather than sending the body again and counting its bytes
        // twice.
        if (!bodyWritten.compareAndSet(false, true)) {
            throw IOException("benchmark body is one-shot")
        }
        val buffer = ByteArray(64 * 1024)
        var remaining = streamSize
        while (remaining > 0) {
            if (cancelRequested.get()) throw IOException("benchmark cancelled")
            // The last chunk is the remainder, so 150,000 bytes is written as 65,536, 65,536, then
            // 18,928.
            val toWrite = minOf(buffer.size.toLong(), remaining).toInt()
            sink.write(buffer, 0, toWrite)
            // Counters grow only after sink.write returns, so they count bytes handed to the sink.
            writtenBytes.addAndGet(toWrite.toLong())
            streamWrittenBytes.addAndGet(streamIndex, toWrite.toLong())
            remaining -= toWrite
        }
    }
}
