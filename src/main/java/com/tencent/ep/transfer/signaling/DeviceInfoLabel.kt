/*
 * Builds a compact log label for a DeviceInfo; take(8) keeps IDs shorter than eight characters
 * whole.
 */
package com.tencent.ep.transfer.signaling

/** [DeviceInfo] 的日志标签：`<name>(<id 前 8 位>,online=<isOnline>)`。 */
internal object DeviceInfoLabel : (DeviceInfo) -> String {
    override fun invoke(it: DeviceInfo): String = "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline})"
}
