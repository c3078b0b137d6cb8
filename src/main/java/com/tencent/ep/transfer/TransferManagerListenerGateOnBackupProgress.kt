/*
 * Holds one backup-progress snapshot and forwards it to a TransferListener when applied; nothing
 * is computed here, so progress arrives exactly as passed in.
 */
package com.tencent.ep.transfer

import kotlin.jvm.internal.Lambda

private class TransferManagerListenerGateOnBackupProgress(
    private val fromDeviceId: String,
    private val backupId: String,
    private val completedFiles: Int,
    private val totalFiles: Int,
    private val completedSize: Long,
    private val totalSize: Long,
    private val progress: Float,
    private val currentFile: String,
    private val backupType: String,
    private val completedPhotoCount: Int,
    private val completedVideoCount: Int,
) : Lambda<Unit>(1), Function1<TransferListener, Unit> {
    override fun invoke(it: TransferListener) {
        // Parameter order is positional: completedFiles/totalFiles, completedSize/totalSize and
        // the two photo/video counts share types, so swapped values still compile.
        it.onBackupProgress(
            this.fromDeviceId,
            this.backupId,
            this.completedFiles,
            this.totalFiles,
            this.completedSize,
            this.totalSize,
            this.progress,
            this.currentFile,
            this.backupType,
            this.completedPhotoCount,
            this.completedVideoCount,
        )
    }
}
