/*
 * Freezes the announced totals of a starting backup and delivers them, as passed, to the
 * TransferListener it is invoked with.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnBackupStart(
    private val fromDeviceId: String,
    private val backupId: String,
    private val totalFiles: Int,
    private val totalSize: Long,
    private val backupType: String,
    private val backupPhotoCount: Int,
    private val backupVideoCount: Int,
    private val timestamp: Long,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        // Order matters: totalFiles, backupPhotoCount and backupVideoCount are all Int, so a
        // reordering would not be caught by the compiler.
        it.onBackupStart(
            this.fromDeviceId,
            this.backupId,
            this.totalFiles,
            this.totalSize,
            this.backupType,
            this.backupPhotoCount,
            this.backupVideoCount,
            this.timestamp,
        )
    }
}
