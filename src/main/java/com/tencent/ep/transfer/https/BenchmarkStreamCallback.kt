/*
 * Handles the OkHttp outcome of one parallel benchmark upload stream, and reports the combined
 * speeds when the last stream succeeds. All streams share several pieces of state: the call map,
 * the settled and cancel flags, the per-stream written-byte counters and the server sample map.
 * Failures go to finishFailure, and aggregateSettled makes later responses be ignored. A stream
 * counts as done only when its client-side byte counter equals its planned size. Its server sample
 * is kept only when the server reports the same byte count with a positive finite time.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.https.HttpsUploadManager.BenchmarkResult
import com.tencent.ep.transfer.https.HttpsUploadManager.BenchmarkServerSample
import com.tencent.ep.transfer.log.TransferLog
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLongArray
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class BenchmarkStreamCallback(
    private val streamIndex: Int,
    private val calls: MutableMap<Int, Call>,
    private val aggregateSettled: AtomicBoolean,
    private val cancelRequested: AtomicBoolean,
    private val finishFailure: (String, Boolean) -> Unit,
    private val streamWrittenBytes: AtomicLongArray,
    private val streamSizes: LongArray,
    private val serverSamples: MutableMap<Int, BenchmarkServerSample>,
    private val succeededStreams: AtomicInteger,
    private val safeParallelism: Int,
    private val elapsedMs: () -> Long,
    private val safeTotalSize: Long,
    private val callback: (BenchmarkResult) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // remove(key, value) drops the entry only while it still maps to this call, so a different
        // call stored under the same index is left in place.
        calls.remove(streamIndex, call)
        // An IOException arriving after the aggregate settled, or after a cancel was requested, is
        // dropped without reporting.
        if (!aggregateSettled.get() && !cancelRequested.get()) {
            finishFailure("stream[$streamIndex]: ${e.message ?: "network"}", false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        calls.remove(streamIndex, call)
        // Once settled, the body is closed unread so the connection is released.
        if (aggregateSettled.get()) {
            response.close()
            return
        }
        response.use { r ->
            if (r.code !in 200..299) {
                finishFailure("stream[$streamIndex]: HTTP ${r.code}", false)
                return@use
            }
            try {
                // A missing body parses as an empty object, so totalBytes and elapsedSec fall back
                // to -1 and no server sample is stored.
                val body = r.body?.string() ?: "{}"
                val json = JSONObject(body)
                val totalBytes = json.optLong("totalBytes", -1L)
                val elapsedSec = json.optDouble("elapsedSec", -1.0)
                val clientBytes = streamWrittenBytes.get(streamIndex)
                // HTTP success alone is not enough: for example, with 1048576 bytes planned but
                // 524288 counted for this stream, the stream fails as incomplete.
                if (clientBytes != streamSizes[streamIndex]) {
                    finishFailure(
                        "stream[$streamIndex]: incomplete clientBytes=$clientBytes expected=${streamSizes[streamIndex]}",
                        false,
                    )
                    return@use
                }
                // The sample is optional: a matching totalBytes of 1048576 with elapsedSec 0.5 is
                // stored, while a byte mismatch or an elapsedSec of -1, 0, NaN or infinity leaves
                // the stream counted but without a sample.
                if (totalBytes == streamSizes[streamIndex] && elapsedSec > 0.0 && !elapsedSec.isNaN() && !elapsedSec.isInfinite()) {
                    serverSamples[streamIndex] = BenchmarkServerSample(totalBytes, elapsedSec)
                }
                // Incremented only after the byte check passes, so only fully sent streams advance
                // the completed count.
                val completed = succeededStreams.incrementAndGet()
                TransferLog.i(
                    "HttpsUploadManager",
                    "benchmark stream success index=$streamIndex bytes=$totalBytes serverSec=$elapsedSec completed=$completed/$safeParallelism",
                )
                val aggregateComplete = HttpsUploadManager.isAggregateBenchmarkComplete(
                    succeededStreams = completed,
                    expectedStreams = safeParallelism,
                )
                // compareAndSet lets exactly one thread publish the result when several final
                // responses race, and the set flag makes later responses and failures return
                // early.
                if (aggregateComplete && aggregateSettled.compareAndSet(false, true)) {
                    // At least 1 ms keeps the speed division finite; the same value divided by
                    // 1000 feeds the server speed and the result.
                    val elapsedMs = elapsedMs().coerceAtLeast(1L)
                    val clientSpeed = HttpsUploadManager.aggregateClientBenchmarkSpeedMBps(
                        totalBytes = safeTotalSize,
                        elapsedMs = elapsedMs,
                    )
                    // serverSamples may hold fewer than safeParallelism entries when some
                    // responses lacked a valid sample, so the expected count and the client time
                    // are passed alongside.
                    val serverSpeed = HttpsUploadManager.aggregateServerBenchmarkSpeedMBps(
                        samples = serverSamples.values,
                        expectedStreams = safeParallelism,
                        clientElapsedSec = elapsedMs / 1000.0,
                    )
                    // Drops the remaining call references once the benchmark has settled.
                    calls.clear()
                    TransferLog.i(
                        "HttpsUploadManager",
                        "benchmark aggregate success streams=$safeParallelism " +
                            "client=${clientSpeed} server=${serverSpeed} sec=${elapsedMs / 1000.0}",
                    )
                    callback(
                        BenchmarkResult(
                            clientSpeedMBps = clientSpeed,
                            serverSpeedMBps = serverSpeed,
                            elapsedSec = elapsedMs / 1000.0,
                        )
                    )
                }
            } catch (error: Throwable) {
                // Errors from reading or parsing the body, or thrown anywhere later in this block,
                // are reported as invalid_response.
                finishFailure("stream[$streamIndex]: invalid_response: ${error.message}", false)
            }
        }
    }
}
