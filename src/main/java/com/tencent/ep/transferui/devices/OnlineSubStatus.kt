package com.tencent.ep.transferui.devices

/**
 * Set only with ONLINE as the main status; other main statuses carry null.
 */
enum class OnlineSubStatus {
    /** 不在同一局域网。 */
    UNREACHABLE,
    /** 空闲可用（已备份 N 张 / 最近 HH:mm）。 */
    IDLE,
    /** 上次备份被中断。 */
    INTERRUPTED,
    /** 上次备份失败。 */
    FAILED,
}
