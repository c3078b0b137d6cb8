/*
 * Tries to open the repository on a connected device through openPC, then picks one of three
 * outcomes on the main thread: ready, keep waiting, or fail with a toast. A null rt counts as a
 * failed open that never waits.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 设备连接成功后调 [RemoteTransferImpl.openPC] 打开仓库：
 * 1. 打开成功 -> 主线程处理仓库就绪并回调 onRepoReady
 * 2. 仍在打开中或尚未判定失败 -> 主线程保持等待并刷新设备列表
 * 3. 仓库打开失败 -> 主线程记录日志并 Toast 提示
 */
internal suspend fun DataBackupView.onDeviceConnectedSuccessBody(
    rt: com.tencent.ep.transferui.RemoteTransferImpl?,
    deviceId: String,
    onRepoReady: (() -> Unit)?,
) {
    val r = rt
    val result = r?.openPC(deviceId) ?: false
    // Waiting applies only when openPC returned false with a non-null rt and either an open is
    // still in progress or no connect failure is recorded. For example, result false, isOpeningPC
    // false and isConnectFailed false still waits.
    val shouldWaitForRepoOpen = !result && r != null &&
        (r.isOpeningPC(deviceId) || !r.isConnectFailed(deviceId))
    TransferLog.w("DataBackupView", "🔍 [onDeviceConnectedSuccess] openPC 返回结果: deviceId=" + deviceId.take(8) +
        "..., result=" + result + ", isRepoReady=" + r?.isRepoReady() +
        ", isOpeningPC=" + r?.isOpeningPC(deviceId) +
        ", isConnectFailed=" + r?.isConnectFailed(deviceId) +
        ", waitForRepository=" + shouldWaitForRepoOpen)
    withContext(Dispatchers.Main) {
        if (result) {
            // handleRepoReady always runs before the caller's onRepoReady callback, so the
            // callback sees the ready state.
            handleRepoReady(deviceId)
            onRepoReady?.invoke()
        } else if (shouldWaitForRepoOpen) {
            TransferLog.i("DataBackupView", "🔍 [onDeviceConnectedSuccess] 仓库打开由其他调用处理或本调用已失效，保持等待状态")
            loadDevices()
        } else {
            TransferLog.e("DataBackupView", "🔍 [onDeviceConnectedSuccess] ❌ 连接仓库失败: deviceId=" + deviceId.take(8) + "..., " +
                "isRepoReady=${r?.isRepoReady()}, serverConnected=${r?.isServerConnected()}, " +
                "isConnectFailed=${r?.isConnectFailed(deviceId)}")
            android.widget.Toast.makeText(resContext, "连接仓库失败", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
