/*
 * OkHttp callback for one health probe against targetHost that turns the outcome into a
 * HealthResult. Each path first clears the operation's active call if it still holds this call,
 * and does nothing more once the operation is completed. Otherwise it reports one of four
 * outcomes: a network failure with code 0, a non-200 status, an unparsable body, or success with
 * activeUploads and port read from the JSON.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.https.HttpsUploadManager.HealthProbeOperation
import com.tencent.ep.transfer.https.HttpsUploadManager.HealthResult
import com.tencent.ep.transfer.log.TransferLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class HealthCheckCallback(
    private val operation: HealthProbeOperation,
    private val callback: (HealthResult) -> Unit,
    private val targetHost: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // compareAndSet clears activeCall only if no other call has replaced it.
        operation.activeCall.compareAndSet(call, null)
        if (operation.completed.get()) return
        TransferLog.w("HttpsUploadManager", "health failed: ${e.message}")
        callback(HealthResult(false, error = e.message, host = targetHost, httpCode = 0))
    }

    override fun onResponse(call: Call, response: Response) {
        operation.activeCall.compareAndSet(call, null)
        if (operation.completed.get()) {
            response.close()
            return
        }
        response.use { r ->
            if (r.code != 200) {
                callback(HealthResult(false, error = "HTTP ${r.code}", host = targetHost, httpCode = r.code))
                // Because use is inline, this return leaves onResponse, and use still closes the
                // response.
                return
            }
            val json = try {
                // A null body becomes {}, which passes as success with both fields 0.
                val body = r.body?.string() ?: "{}"
                JSONObject(body)
            } catch (e: Exception) {
                TransferLog.w("HttpsUploadManager", "health parse failed: ${e.message}")
                callback(HealthResult(false, error = e.message, host = targetHost, httpCode = r.code))
                return
            }
            // Missing or non-numeric fields default to 0.
            val active = json.optInt("activeUploads", 0)
            val port = json.optInt("port", 0)
            TransferLog.i("HttpsUploadManager", "health OK: activeUploads=$active port=$port via $targetHost")
            callback(
                HealthResult(
                    success = true,
                    activeUploads = active,
                    port = port,
                    host = targetHost,
                    httpCode = r.code
                )
            )
        }
    }
}
