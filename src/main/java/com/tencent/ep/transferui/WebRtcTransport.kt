package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

/**
 * Switches the transport to webrtc and always sets trusted to false. Other fields are kept.
 */
private val LazySession = { it: DeviceSession -> it.copy(transport = "webrtc", trusted = false) }
