package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

/**
 * Switches the transport to webrtc and always sets httpReady to false. Other fields are kept.
 */
private val LazySession = { it: DeviceSession -> it.copy(selectedTransport = "webrtc", httpReady = false) }
