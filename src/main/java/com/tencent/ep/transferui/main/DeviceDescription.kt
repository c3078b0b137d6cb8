/*
 * Formats a device as its name, its first eight id characters, and its online and reachable flags.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.signaling.DeviceInfo

private val deviceDescription: (DeviceInfo) -> String = {
        "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline},reachable=${it.isReachable})"
    }
