/*
 * Forwards a connection error to the listener only when the reporting WebRTC connection is still
 * the current one for that device.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection

internal fun TransferManager.notifyCurrentConnectionError(
    deviceId: String,
    connection: WebRTCConnection,
    error: String
) {
    if (!isCurrentWebRtcConnection(deviceId, connection)) {
        return
    }
    listener?.onError(error)
}
