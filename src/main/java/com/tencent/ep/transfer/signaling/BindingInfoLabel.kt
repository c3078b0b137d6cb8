/*
 * Formats a BindingInfo as a short log label with the peer ID cut to eight characters; a null
 * pcDeviceInfo prints as "null".
 */
package com.tencent.ep.transfer.signaling

/** [BindingInfo] 的日志标签：`<pcPeerID 前 8 位>(online=<isOnline>,name=<pcDeviceInfo?.deviceName>)`。 */
internal object BindingInfoLabel : (BindingInfo) -> String {
    override fun invoke(it: BindingInfo): String =
        "${it.pcPeerID.take(8)}(online=${it.isOnline},name=${it.pcDeviceInfo?.deviceName})"
}
