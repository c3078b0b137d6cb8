/*
 * Holds string tag keys for a snapshot's backup type and media counts.
 */
package com.tencent.ep.transferui.model

object SnapshotTagKeys {
    const val BACKUP_TYPE = "backup-type"
    const val PHOTO_COUNT = "photo-count"
    const val VIDEO_COUNT = "video-count"
}
