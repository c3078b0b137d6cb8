/*
 * Reports an accepted WebRTC connection as successful, unless the session has been closed or
 * another connection has replaced it for that device.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection

internal fun TransferManager.acceptConnectionOnSuccess(fromDeviceId: String, connection: WebRTCConnection, durationMs: Long) {
    // 先检查会话是否还有效
    if (disconnected.get()) {
        return
    }
    // 仅当该设备的当前连接仍是本次建立的连接时才通知成功
    val currentConnection = transportManager.getWebRTCConnection(fromDeviceId)
    // This is a reference comparison, so a different connection object for the same device does
    // not count, even if it looks the same.
    if (currentConnection === connection) {
        listener?.onDeviceConnected(fromDeviceId, true)
    }
}
