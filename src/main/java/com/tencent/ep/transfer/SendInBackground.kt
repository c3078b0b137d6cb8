/*
 * Sends bytes to a device over WebRTC on an IO coroutine so the caller never blocks, and reports a
 * failed send to the listener.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun TransferManager.sendInBackground(deviceId: String, data: ByteArray) {
    scope.launch(Dispatchers.IO) {
        val result = transportManager.sendViaWebRTC(deviceId, data)
        if (result.isFailure) {
            // The error callback runs on the Main dispatcher; a null exception message appears in
            // the text as "null".
            scope.launch(Dispatchers.Main) {
                listener?.onError(
                    "发送失败: ${
                        result.exceptionOrNull()?.message
                    }"
                )
            }
        }
    }
}
