/*
 * Refreshes the local device, then re-checks every device's reachability, always in that order.
 */
package com.tencent.ep.transfer

/** 本地网络变化动作 */
internal class LocalNetworkChangedAction(private val manager: TransferManager) {
    fun run() {
        manager.deviceManager.refreshLocalDevice()
        manager.deviceManager.refreshAllDevicesReachability(true)
    }
}
