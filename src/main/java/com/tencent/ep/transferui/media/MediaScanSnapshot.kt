package com.tencent.ep.transferui.media

/**
 * 媒体扫描一次性结果快照
 *
 * 包含本轮扫描得到的所有照片 + 视频，以及快照生成序号。
 *
 * @property photos 本轮扫描到的照片
 * @property videos 本轮扫描到的视频
 * @property generation 快照生成序号
 * @property scannedAtMs 扫描完成时间戳（毫秒）
 */
data class MediaScanSnapshot(
    val photos: List<MediaItem>,
    val videos: List<MediaItem>,
    val generation: Long,
    val scannedAtMs: Long
) {
    /** 校验总数 = photos + videos */
    val validatedCount: Int get() = photos.size + videos.size
}
