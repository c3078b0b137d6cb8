/*
 * Relays a peer's backup progress update to the manager's listener, passing the message's file
 * counts, sizes, progress value and current file unchanged.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.BackupProgressMessage

internal fun TransferManager.handleBackupProgress(fromDeviceId: String, message: BackupProgressMessage) {
    // With no listener set, the update is discarded.
    listener?.onBackupProgress(
        fromDeviceId = fromDeviceId,
        backupId = message.backupId,
        completedFiles = message.completedFiles,
        totalFiles = message.totalFiles,
        completedSize = message.completedSize,
        totalSize = message.totalSize,
        progress = message.progress,
        currentFile = message.currentFile,
        backupType = message.backupType,
        completedPhotoCount = message.completedPhotoCount,
        completedVideoCount = message.completedVideoCount,
    )
}
