/*
 * String values for DeviceInfo.deviceType, matching its default and parsing fallback.
 */
package com.tencent.ep.transfer.signaling

/**
 * 设备类型常量
 */
object DeviceType {
    const val MOBILE = "mobile"
    const val PC = "pc"
}
