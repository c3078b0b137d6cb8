/*
 * Captures one backup-complete event's thirteen values and replays them unchanged onto any
 * TransferListener it is applied to as a one-argument function.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

/**
 * Read-only fields, so every listener given this instance sees the same values.
 */
private class TransferManagerListenerGateOnBackupComplete(
    private val fromDeviceId: String,
    private val backupId: String,
    private val result: Int,
    private val errorMessage: String,
    private val successFiles: Int,
    private val failedFiles: Int,
    private val totalSize: Long,
    private val duration: Long,
    private val snapshotId: String,
    private val backupPhotoCount: Int,
    private val backupVideoCount: Int,
    private val timestamp: Long,
    private val backupType: String,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        // Order must match onBackupComplete exactly: neighbouring values share types (Int, Long,
        // String), so a swap still compiles.
        it.onBackupComplete(
            this.fromDeviceId,
            this.backupId,
            this.result,
            this.errorMessage,
            this.successFiles,
            this.failedFiles,
            this.totalSize,
            this.duration,
            this.snapshotId,
            this.backupPhotoCount,
            this.backupVideoCount,
            this.timestamp,
            this.backupType,
        )
    }
}
