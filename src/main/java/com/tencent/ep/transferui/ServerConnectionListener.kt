/*
 * Reacts to signaling events for a RemoteTransferImpl: when the server connects it requests the
 * AES key at once, and when a binding is confirmed it only logs.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import org.json.JSONException

class ServerConnectionListener(private val rt: RemoteTransferImpl) : RemoteTransferEventListener() {
    @Throws(JSONException::class)
    override fun onServerConnected() {
        TransferLog.d("RemoteTransferImpl", "已连接到信令服务器")
        // A JSONException raised while building the parameter propagates out of this callback.
        rt.getAesKey(rt.buildAesKeyParam())
    }

    override fun onBindingConfirmed(binding: BindingInfo) {
        TransferLog.d("RemoteTransferImpl", "绑定成功: ${binding.pcDeviceInfo?.deviceName}")
    }
}
