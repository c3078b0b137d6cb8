package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo

/**
 * [TransferManager] 层日志使用的紧凑格式化：
 * 只保留 `pcPeerID` / `isOnline` / `pcDeviceInfo.deviceName` 的一行摘要。
 */
internal val BindingsUpdatedFormatter: (com.tencent.ep.transfer.signaling.BindingInfo) -> String = { b ->
    "${b.pcPeerID.take(8)}(online=${b.isOnline},name=${b.pcDeviceInfo?.deviceName})"
}
