/*
 * Adapts the HttpsUploadManager health-check result into a plain (Boolean, String?) callback for
 * callers that do not handle HealthResult.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.https.HttpsUploadManager

/**
 * 将健康检查结果（是否成功、错误信息）转发给回调。
 */
internal class HttpBackupHealthCallback(
    private val callback: (Boolean, String?) -> Unit
) : (HttpsUploadManager.HealthResult) -> Unit {

    override fun invoke(result: HttpsUploadManager.HealthResult) {
        callback(result.success, result.error)
    }
}
