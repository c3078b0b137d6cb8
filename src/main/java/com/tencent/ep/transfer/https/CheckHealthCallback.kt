/*
 * Takes the first health probe result and, if it failed, probes the same candidate hosts once more
 * from the first host before finishing. A first success finishes at once. Otherwise only the
 * second result reaches finishHealthOperation, so each check ends in one finish call with one
 * result.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.https.HttpsUploadManager.Endpoint
import com.tencent.ep.transfer.https.HttpsUploadManager.HealthProbeOperation
import com.tencent.ep.transfer.https.HttpsUploadManager.HealthReportContext
import com.tencent.ep.transfer.https.HttpsUploadManager.HealthResult
import com.tencent.ep.transfer.log.TransferLog

internal class CheckHealthCallback(
    private val manager: HttpsUploadManager,
    private val operation: HealthProbeOperation,
    private val purpose: String,
    private val reportContext: HealthReportContext?,
    private val callback: (HealthResult) -> Unit,
    private val endpoint: Endpoint,
    private val candidates: List<String>
) : (HealthResult) -> Unit {
    override fun invoke(first: HealthResult) {
        if (first.success) {
            manager.finishHealthOperation(operation, first, purpose, reportContext, callback)
            return
        }
        // Only the first eight characters of the device id are logged.
        TransferLog.w(
            "HttpsUploadManager",
            "checkHealth: first attempt failed device=${endpoint.pcDeviceId.take(8)} " +
                "err=${first.error}; retrying once (no report)",
        )
        // One retry over the same candidates; its result is reported as final.
        manager.probeHostsSequentially(
            endpoint = endpoint,
            hosts = candidates,
            index = 0,
            lastError = null,
            operation = operation,
        ) { second ->
            manager.finishHealthOperation(operation, second, purpose, reportContext, callback)
        }
    }
}
