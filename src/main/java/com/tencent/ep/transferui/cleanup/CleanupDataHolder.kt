package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

/**
 * 清理功能跨 Activity 数据传递，存储在内存中
 */
object CleanupDataHolder {
    /**
     * 待处理的媒体资源列表
     */
    var items: List<MediaItem> = emptyList()
}
