package com.tencent.ep.transfer.transport

/**
 * 传输类型枚举
 */
enum class TransportType {
    /** WebRTC数据通道 */
    WEBRTC
}
