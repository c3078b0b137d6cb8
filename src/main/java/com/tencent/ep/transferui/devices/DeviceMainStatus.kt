/*
 * Each card status carries its label, a colour parsed once when the enum initialises, a tag
 * background drawable and an onlineLook flag. OFFLINE is the only entry whose onlineLook is false,
 * so the other three statuses are all drawn in the online style.
 */
package com.tencent.ep.transferui.devices

import android.graphics.Color
import com.tencent.ep.transferui.R

/**
 * 设备卡片主状态。
 */
enum class DeviceMainStatus(
    val text: String,
    val color: Int,
    val tagBgRes: Int,
    /** 是否使用“在线样式” */
    val onlineLook: Boolean
) {
    OFFLINE(
        text = "离线",
        color = Color.parseColor("#999999"),
        tagBgRes = R.drawable.transferui_bg_status_offline,
        onlineLook = false
    ),
    ONLINE(
        text = "在线",
        color = Color.parseColor("#30D158"),
        tagBgRes = R.drawable.transferui_bg_status_connected,
        onlineLook = true
    ),
    BACKING_UP(
        text = "备份中",
        color = Color.parseColor("#FF9800"),
        tagBgRes = R.drawable.transferui_bg_status_backing_up,
        onlineLook = true
    ),
    RESTORING(
        text = "还原中",
        color = Color.parseColor("#4B6AFF"),
        tagBgRes = R.drawable.transferui_bg_status_restoring,
        onlineLook = true
    )
}
