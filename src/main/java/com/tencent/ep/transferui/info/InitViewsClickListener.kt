/*
 * Handles taps on the auto-transfer toggle. Turning the toggle on goes through the storage
 * permission gate, and the switch itself is made by InitViewsEnableAction. Turning it off takes
 * effect at once, with no permission check.
 */
package com.tencent.ep.transferui.info

import android.view.View
import android.widget.Toast

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport

/**
 * 自动传输开关的点击处理
 */
internal class InitViewsClickListener(val activity: DeviceInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val id = activity.deviceId
        // With no device id, nothing changes and the user only sees a "device not connected"
        // toast.
        if (id.isNullOrEmpty()) {
            Toast.makeText(activity, "设备未连接", 0).show()
            return
        }
        if (!activity.autoTransferEnabled) {
            // The reported dimension is "1" when media permissions are already held and "0"
            // otherwise.
            TransferReport.report("tf_device_detail_enable_auto_backup_click", mapOf("dimension" to if (activity.hasMediaPermissions()) "1" else "0"))
            activity.ensureStoragePermissionThenRun(InitViewsEnableAction(this, id))
            return
        }
        activity.autoTransferEnabled = false
        activity.applyAutoTransferToggle(false)
        // Saves the setup again with the current mode, storage-optimize and photos values, so only
        // the auto-transfer flag changes.
        activity.configManager.completeUserSetup(id, activity.configManager.getTransferMode(id), false, activity.configManager.isOptimizeStorageEnabled(id), activity.configManager.isPhotosEnabled(id))
        TransferLog.i("DeviceInfoActivity", "👆 [详情页] 自动传输切换: deviceId=" + id + ", enabled=false")
        TransferReport.report("tf_device_detail_auto_backup_toggle", mapOf("dimension" to "turnoff"))
    }
}
