/*
 * Turns a permission result into action: a grant runs onGranted, while a denial only logs a
 * warning and nothing else happens.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog

internal class DeviceInfoActivityRequestedCallback(
    private val onGranted: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            onGranted()
            return
        }
        TransferLog.w(
            "DeviceInfoActivity",
            "需要媒体读取权限才能执行备份（外部委托回调：未授权）"
        )
    }
}
