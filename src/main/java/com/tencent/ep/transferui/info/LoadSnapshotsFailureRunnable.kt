/*
 * On the UI thread, clears the history list, shows the empty state and toasts the error message
 * after a failed history load.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast

internal class LoadSnapshotsFailureRunnable(private val activity: DeviceInfoActivity, private val errMsg: String) : Runnable {
    override fun run() {
        this.activity.snapshotAdapter.updateSnapshots(emptyList())
        this.activity.updateEmptyState(true)
        Toast.makeText(this.activity, "加载备份历史失败: $errMsg", 0).show()
    }
}
