/*
 * Logs an error carrying restoreId only when the HTTPS restore report fails; a success writes
 * nothing.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.log.TransferLog

internal class RestoreOutcomeLogger(private val restoreId: String) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, err: String?) {
        if (!ok) {
            TransferLog.e("RemoteTransferImpl", "[restore] HTTPS 上报还原终态失败($err)，PC 将由心跳超时兜底: restoreId=$restoreId")
        }
    }
}
