package com.tencent.ep.transfer

private fun TransferManager.notifyCurrentConnectionError(
    deviceId: String,
    connection: IWebRTCConnection,
    error: String
) {
    // Drops errors from connections that are no longer current for this device.
    if (!isCurrentWebRtcConnection(deviceId, connection)) {
        return
    }
    listener?.onError(error)
}
