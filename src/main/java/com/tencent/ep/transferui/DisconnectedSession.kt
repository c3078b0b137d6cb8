package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

// 把 session 标记为已断开
private val SwitchSession = { s: DeviceSession ->
    s.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTED)
}
