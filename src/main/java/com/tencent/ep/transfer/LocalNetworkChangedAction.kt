package com.tencent.ep.transfer

/** 本地网络变化动作 */
internal class LocalNetworkChangedAction(private val owner: SignalingListener) {
    /**
     * Refreshes the local device before rechecking every device's reachability.
     */
    fun run() {
        owner.manager.deviceManager.refreshLocalDevice()
        owner.manager.deviceManager.refreshAllDevicesReachability(true)
    }
}
