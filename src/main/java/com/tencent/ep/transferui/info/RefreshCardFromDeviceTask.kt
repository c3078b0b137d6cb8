/*
 * Collects card data for a device inside a coroutine and then posts the redraw to the UI thread.
 * It restores persisted completion data, computes the pending count for an interrupted backup, and
 * refreshes the backed-up count from the server manifest when HTTP backup is ready. The cached
 * activity fields it fills are what RefreshCardRunnable later renders.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.devices.BackupPendingCounter
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardStateStore

internal suspend fun DeviceInfoActivity.refreshCardFromDeviceTask(id: String, device: DeviceInfo?) {
    // 从持久层恢复"上次备份完成状态/时间/文件数"
    val persisted = DeviceCardStateStore.get(this, id)
    if (persisted != null) {
        // Only a SUCCESS kind is kept; any other persisted kind clears the cached kind.
        cachedPersistKind = if (persisted.kind == DeviceCardStateStore.Kind.SUCCESS) persisted.kind else null
        cachedLastBackupTimeMs = persisted.lastBackupTimeMs
        // A persisted count of 0 leaves the earlier cached value in place, so a cache of 12 stays
        // 12.
        if (persisted.backedUpCount > 0) {
            cachedBackedUpCount = persisted.backedUpCount
        }
    } else {
        cachedPersistKind = null
    }
    val runtimeState = BackupStateCenter.get(id)
    // The pending count is computed only while nothing is cached. A failure leaves it null, so the
    // next refresh tries again.
    if (runtimeState != null && runtimeState.isInterrupted && cachedRemainingCount == null) {
        try {
            val computed = BackupPendingCounter.computePendingCount(this, id)
            cachedRemainingCount = computed
        } catch (e: Exception) {}
    }
    val httpReady = HttpsUploadManager.getInstance(applicationContext).isHttpBackupReady(id)
    if (httpReady) {
        val manifestCount = try {
            BackupPendingCounter.fetchManifestCount(this, id)
        } catch (e: Exception) {
            null
        }
        // The manifest count overrides the persisted one and is written back, so a manifest of 15
        // replaces a stored 12 in both the cache and the store.
        if (manifestCount != null) {
            cachedBackedUpCount = manifestCount
            DeviceCardStateStore.updateBackedUpCount(this, id, manifestCount)
        }
    }
    runOnUiThread(RefreshCardRunnable(this, id, device))
}
