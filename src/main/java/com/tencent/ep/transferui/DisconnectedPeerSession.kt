/*
 * Defines a private function value that returns a DISCONNECTED copy of a DeviceSession.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

private val NoopPeerSession = { s: DeviceSession ->
    s.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTED)
}
