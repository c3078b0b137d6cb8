/*
 * Turns auto transfer on for a device after storage permission is granted. It sets the activity
 * flag, updates the toggle view, saves the setup with the device's other settings unchanged, and
 * then logs and reports the change.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport

internal class InitViewsEnableAction(private val listener: InitViewsClickListener, private val id: String) : () -> Unit {
    override fun invoke() {
        val ax = this.listener.activity
        ax.autoTransferEnabled = true
        ax.applyAutoTransferToggle(true)
        ax.configManager.completeUserSetup(this.id, ax.configManager.getTransferMode(this.id), true, ax.configManager.isOptimizeStorageEnabled(this.id), ax.configManager.isPhotosEnabled(this.id))
        TransferLog.i("DeviceInfoActivity", "👆 [详情页] 自动传输切换: deviceId=" + this.id + ", enabled=" + true)
        TransferReport.report("tf_device_detail_auto_backup_toggle", mapOf("dimension" to "turnon"))
    }
}
