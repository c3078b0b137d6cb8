package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

/**
 * Marks the copy CONNECTED and always clears reachableIp to null.
 */
private val NoOpSession = { it: DeviceSession -> it.copy(connectionState = DeviceSession.ConnectionState.CONNECTED, reachableIp = null) }
