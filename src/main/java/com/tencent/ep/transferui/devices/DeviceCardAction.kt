package com.tencent.ep.transferui.devices

/** 卡片右侧动作意图，见 [DeviceCardState.action]。 */
enum class DeviceCardAction {
    /** 无动作。 */
    NONE,

    /** 切换 WiFi。 */
    SWITCH_WIFI,

    /** 继续未完成的备份/恢复。 */
    CONTINUE,

    /** 重试传输。 */
    RETRY,

    /** 查看记录。 */
    VIEW,
}
