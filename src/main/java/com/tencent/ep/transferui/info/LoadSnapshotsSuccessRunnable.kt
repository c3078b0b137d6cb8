/*
 * On the UI thread, shows the loaded backup history and logs how many entries there are.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.model.SnapshotItem

internal class LoadSnapshotsSuccessRunnable(private val activity: DeviceInfoActivity, private val history: List<SnapshotItem>) : Runnable {
    override fun run() {
        this.activity.snapshotAdapter.updateSnapshots(history)
        // An empty list shows the empty-state view, so 0 entries show the placeholder instead of
        // the list.
        this.activity.updateEmptyState(history.isEmpty())
        TransferLog.d("DeviceInfoActivity", "备份历史加载完成，共 " + history.size + " 条")
    }
}
