package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

// 切到 https 传输，httpReady 取 TM 回调给出的值
private fun fallbackSession(ok: Boolean) = { it: DeviceSession -> it.copy(selectedTransport = "https", httpReady = ok) }
