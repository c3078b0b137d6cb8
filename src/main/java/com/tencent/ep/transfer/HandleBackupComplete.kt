/*
 * Forwards a peer device's parsed backup-complete message to the manager's listener, copying each
 * message field into a named argument of onBackupComplete.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.BackupCompleteMessage

internal fun TransferManager.handleBackupComplete(fromDeviceId: String, message: BackupCompleteMessage) {
    // With no listener set, the safe call skips the callback and the message is dropped; nothing
    // is stored here.
    listener?.onBackupComplete(
        fromDeviceId = fromDeviceId,
        backupId = message.backupId,
        result = message.result,
        errorMessage = message.errorMessage,
        successFiles = message.successFiles,
        failedFiles = message.failedFiles,
        totalSize = message.totalSize,
        duration = message.duration,
        snapshotId = message.snapshotId,
        backupPhotoCount = message.backupPhotoCount,
        backupVideoCount = message.backupVideoCount,
        timestamp = message.timestamp,
        backupType = message.backupType,
    )
}
