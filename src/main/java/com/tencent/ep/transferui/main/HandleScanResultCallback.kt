/*
 * Runs after backup setup for a device paired by QR scan and decides where the user goes next. A
 * caller-supplied afterSetup callback, when present, takes over entirely and receives the device
 * id, the scanned name and the started flag. Without it, a started backup opens the progress
 * screen. If another backup already holds the global lock, only a toast is shown instead. A backup
 * that did not start opens the device info screen.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.widget.Toast
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.setting.BackupSetupActivity

/**
 * handleScanResult()内相关回调
 */
class HandleScanResultCallback(private val afterSetup: AfterSetupCallback?,
                               private val connectedId: String,
                               private val data: QRCodeData,
                               private val context: Context
) : (BackupSetupActivity.SetupResult) -> Unit {
    override fun invoke(setupResult: BackupSetupActivity.SetupResult) {
        TransferLog.i("DataBackupView", "📷 [openScanner] 备份设置结果: started=${setupResult.started}, mode=${setupResult.mode}")
        val afterSetupCallback = afterSetup
        // afterSetup wins even when started is false, so the busy check and both screen launches
        // are skipped.
        if (afterSetupCallback != null) {
            // 由上层回调决定后续流程
            afterSetupCallback(connectedId, data.deviceName, setupResult.started)
        } else if (setupResult.started) {
            // 全局备份互斥：已有备份在进行时只提示，不拉起进度页
            val busyHint = MediaBackupManager.globalBusyUserHint()
            // A non-null hint means another backup is running, and the same text is shown as the
            // toast.
            if (busyHint != null) {
                TransferLog.i(
                    "DataBackupView",
                    "📷 [openScanner] 立即备份被全局互斥拦截: tip=$busyHint deviceId=${connectedId.take(8)}",
                )
                Toast.makeText(context, busyHint, Toast.LENGTH_SHORT).show()
            } else {
                // 备份参数确认完成后直接进入进度页
                val refreshedDevice = RemoteTransferImpl.me?.getDevice(connectedId)
                // The name is re-read from the live device and falls back to the QR code's name if
                // RemoteTransferImpl.me or the device is missing. In that case the reachable IP
                // passed on is null.
                val refreshedName = refreshedDevice?.deviceName ?: data.deviceName
                BackupProgressActivity.start(
                    context, connectedId, refreshedName, refreshedDevice?.reachableIp, "backup")
            }
        } else {
            // started=false → 回退到设备详情页由用户手动操作
            val refreshedDevice = RemoteTransferImpl.me?.getDevice(connectedId)
            // The same name lookup and fallback as the started path applies here.
            val refreshedName = refreshedDevice?.deviceName ?: data.deviceName
            DataBackupView.startDeviceInfoActivity(context, connectedId, refreshedName, refreshedDevice?.reachableIp)
        }
    }
}
