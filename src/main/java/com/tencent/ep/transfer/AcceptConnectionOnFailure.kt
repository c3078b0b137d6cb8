package com.tencent.ep.transfer

/**
 * Called with a device id after an incoming connection attempt fails; if the listener is null,
 * nothing is reported.
 */
internal fun TransferManager.acceptConnectionOnFailure(fromDeviceId: String, durationMs: Long) {
    // 只有在连接未完成且未在连接中时，才通知失败
    if (!disconnected.get() && !connectingDevices.isConnecting(fromDeviceId)) {
        // 额外检查：如果 WebRTC 连接已经建立，说明连接已经成功，不需要通知失败
        if (!transportManager.isWebRTCConnected(fromDeviceId)) {
            listener?.onDeviceConnected(fromDeviceId, false)
        }
    }
}
