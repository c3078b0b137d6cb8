package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

// 日期分组数据
data class DateSection(val dateLabel: String, val dateKey: String, val items: MutableList<MediaItem>)
