package com.tencent.ep.transferui.media

import android.net.Uri

/**
 * 备份进度回调接口
 */
interface BackupListener {
    /** 阶段筛选中（已校验的文件数） */
    fun onScanProgress(validatedCount: Int) {}

    /** 阶段筛选完成 */
    fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {}

    /** 备份开始 */
    fun onBackupStart(totalPhotos: Int, totalVideos: Int)

    /** 传输进度更新 */
    fun onBackupProgress(progress: BackupProgressInfo)

    /** 备份完成 */
    fun onBackupComplete(success: Boolean, message: String = "")

    /** 日志推送 */
    fun onLog(message: String)

    /**
     * 请求删除迁移相关的媒体文件，默认不处理。
     * @param uris 待删除内容的 URI
     * @param photoCount / @param videoCount 对应的照片与视频数量
     */
    fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) {}
}
