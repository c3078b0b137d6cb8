/*
 * Names the two transports that a control message's origin can be recorded as.
 */
package com.tencent.ep.transfer.protocol

/**
 * 控制消息通道
 */
enum class ControlChannel {
    WEBRTC,
    WSS
}
