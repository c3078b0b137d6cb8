/*
 * Passes a peer's updated IP list to the manager's listener.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.IpUpdateMessage

private const val TAG = "TransferManager"

internal fun TransferManager.handleIpUpdate(fromDeviceId: String, message: IpUpdateMessage) {
    // Any throwable from the listener is caught and only logged, so it does not propagate to the
    // caller.
    try {
        listener?.onIpUpdate(fromDeviceId, message.ips)
    } catch (e: Throwable) {
        TransferLog.w(TAG, "listener.onIpUpdate threw: ${e.message}")
    }
}
