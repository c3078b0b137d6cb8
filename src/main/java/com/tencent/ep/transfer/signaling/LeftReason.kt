/*
 * String reason codes for a device leaving: gone offline or unbound.
 */
package com.tencent.ep.transfer.signaling

/**
 * 离开原因常量
 */
object LeftReason {
    const val OFFLINE = "offline"
    const val UNBIND = "unbind"
}
