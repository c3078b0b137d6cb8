package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

/**
 * Returns a copy; the session passed in is never modified.
 */
internal object ConnectingDeviceSession : (DeviceSession) -> DeviceSession {

    override fun invoke(it: DeviceSession): DeviceSession {
        // 置为连接中，同时清空第 4 个字段，其余字段保持不变
        return it.copy(it.component1(), DeviceSession.ConnectionState.CONNECTING, it.component3(), null)
    }

}
