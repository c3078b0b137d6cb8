package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

/** 同 [BindingsUpdatedFormatter]：只保留 `deviceId` / `deviceName` / `isOnline` 的紧凑文本。 */
internal val DeviceListUpdatedFormatter: (com.tencent.ep.transfer.signaling.DeviceInfo) -> String = { d ->
    "${d.deviceName}(${d.deviceId.take(8)},online=${d.isOnline})"
}
