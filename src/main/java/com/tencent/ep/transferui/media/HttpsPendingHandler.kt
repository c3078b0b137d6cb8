/*
 * Function-typed callback that first reports the transfer start with all four counts through
 * MediaBackupManager, then forwards the counts to the listener, leaving out totalBytes.
 */
package com.tencent.ep.transferui.media

/** 增量计算完成：上报传输开始并透传 outer。 */
internal class HttpsPendingHandler(
    private val listener: BackupListener,
) : (Int, Long, Int, Int) -> Unit {
    override fun invoke(pendingFiles: Int, totalBytes: Long, pendingPhotos: Int, pendingVideos: Int) {
        MediaBackupManager.reportTransStartNew(
            pendingFiles,
            totalBytes,
            pendingPhotos,
            pendingVideos,
        )
        listener.onPendingComputed(pendingFiles, pendingPhotos, pendingVideos)
    }
}
