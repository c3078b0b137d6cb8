/*
 * Takes a device id, PC name and online flag, and connects the device through a weakly held
 * DataBackupView. When online, it waits for the repository-ready callback and then starts
 * BackupProgressActivity in backup mode, unless a global busy hint blocks it. When offline, it
 * opens the device info page right away without waiting for the repository.
 */
package com.tencent.ep.transferui.main

import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.media.MediaBackupManager
import java.lang.ref.WeakReference

/**
 * 扫描页回调：经 [DataBackupView.onDeviceConnectedSuccess] 连接设备，
 * 为 true 时在仓库就绪后触发立即备份，否则打开设备信息页。
 */
internal class OpenScannerActivityCallback(
    private val viewRef: WeakReference<DataBackupView>,
) : (String, String, Boolean) -> Unit {

    override fun invoke(deviceId: String, pcName: String, isOnline: Boolean) {
        // The weak reference turns the callback into a no-op once the view has been collected.
        val v = viewRef.get() ?: return
        if (isOnline) {
            v.onDeviceConnectedSuccess(deviceId) {
                val busyExtra = MediaBackupManager.globalBusyUserHint()
                // A non-null hint is only shown as a short toast, and no backup page is started.
                if (busyExtra != null) {
                    TransferLog.i("DataBackupView", "📷 [openScannerActivity] 立即备份被全局互斥拦截: tip=$busyExtra deviceId=" + deviceId.take(8))
                    Toast.makeText(
                        v.resContext,
                        busyExtra,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@onDeviceConnectedSuccess
                }
                val remoteTransfer = RemoteTransferImpl.me
                val device = remoteTransfer?.getDevice(deviceId)
                // The name from the device record wins, and pcName is the fallback when the device
                // or its name is missing.
                val actualDeviceName = device?.deviceName ?: pcName
                BackupProgressActivity.start(
                    v.resContext,
                    deviceId,
                    actualDeviceName,
                    device?.reachableIp,
                    "backup",
                )
            }
        } else {
            v.onDeviceConnectedSuccess(deviceId)
            val remoteTransfer = RemoteTransferImpl.me
            val device = remoteTransfer?.getDevice(deviceId)
            val actualDeviceName = device?.deviceName ?: pcName
            val reachableIp = device?.reachableIp
            DataBackupView.startDeviceInfoActivity(v.resContext, deviceId, actualDeviceName, reachableIp)
        }
    }
}
