/*
 * Hands a peer's backup-start announcement to the manager's listener field by field; when the
 * listener is null the call is skipped and the message is dropped.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.BackupStartMessage

internal fun TransferManager.handleBackupStart(fromDeviceId: String, message: BackupStartMessage) {
    listener?.onBackupStart(
        fromDeviceId = fromDeviceId,
        backupId = message.backupId,
        totalFiles = message.totalFiles,
        totalSize = message.totalSize,
        backupType = message.backupType,
        backupPhotoCount = message.backupPhotoCount,
        backupVideoCount = message.backupVideoCount,
        timestamp = message.timestamp,
    )
}
