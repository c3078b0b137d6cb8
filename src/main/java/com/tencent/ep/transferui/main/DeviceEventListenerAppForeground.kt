/*
 * When the app comes back to the foreground, it logs this and asks the view to rescan auto-backup
 * candidates, tagged app_foreground.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog

class DeviceEventListenerAppForeground(private val listener: DataBackupViewDeviceEventListener) : () -> Unit {
    override fun invoke() {
        TransferLog.i("DataBackupView", "🌅 [app-foreground] 触发媒体全量补扫（按设备列表）")
        listener.view.scanAutoBackupCandidates("app_foreground")
    }
}
