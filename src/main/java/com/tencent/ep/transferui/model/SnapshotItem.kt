/*
 * Holds one snapshot's metadata with raw and actual counts and sizes, plus display getters that
 * pick the first positive figure among them.
 */
package com.tencent.ep.transferui.model

data class SnapshotItem(
    val id: String,
    val source: String,
    val time: String,
    val userName: String = "",
    val hostname: String = "",
    val backupType: BackupType = BackupType.OTHER,
    val photoCount: Int = 0,
    val videoCount: Int = 0,
    val totalSize: Long = 0,
    val fileCount: Long = 0,
    val actualTotalSize: Long = 0,
    val actualFileCount: Long = 0,
    val success: Boolean = true,
    val result: SnapshotResult = SnapshotResult.SUCCESS,
    val incompleteReason: String = ""
) {
    val isIncomplete: Boolean get() = incompleteReason.isNotEmpty()

    /**
     * With actualFileCount 0, photos 3, videos 2 and fileCount 9, the result is 5, because only
     * positive values win a branch.
     */
    fun getDisplayFileCount(): Long {
        return when {
            actualFileCount > 0 -> actualFileCount
            photoCount + videoCount > 0 -> (photoCount + videoCount).toLong()
            fileCount > 0 -> fileCount
            else -> 0L
        }
    }

    /**
     * Prefers actualTotalSize, then totalSize, and returns 0 when neither is positive.
     */
    fun getDisplayTotalSize(): Long {
        return when {
            actualTotalSize > 0 -> actualTotalSize
            totalSize > 0 -> totalSize
            else -> 0L
        }
    }
}
