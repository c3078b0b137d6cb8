/*
 * Tells the listener a device disconnected, but only while the manager's disconnected flag is
 * unset and the transport holds no WebRTC connection for that device.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog

internal fun TransferManager.handleDisconnect(deviceId: String) {
    if (!disconnected.get() && transportManager.getWebRTCConnection(deviceId) == null) {
        TransferLog.i(
            "TransferManager",
            "[setupConnectionListener] notifying listener.onDeviceDisconnected(${deviceId.take(8)}...)"
        )
        listener?.onDeviceDisconnected(deviceId)
    }
}
