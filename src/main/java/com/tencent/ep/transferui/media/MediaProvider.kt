package com.tencent.ep.transferui.media

/**
 * 媒体扫描提供者接口
 *
 * 由 app 端在 Info 中提供 mediaProvider 实现。
 *
 * **返回值**：`Pair(photos, videos)`，两个列表均为 [MediaItem]。
 */
interface MediaProvider {

    /**
     * 扫描本机所有照片和视频
     *
     * @return Pair(photos, videos)
     */
    fun scanAllMediaFiles(): Pair<List<MediaItem>, List<MediaItem>>
}
