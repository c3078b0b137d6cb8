/*
 * On the UI thread, applies the device's state to the views and prefers the live device record
 * over the one passed in.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferImpl

internal class RefreshCardRunnable(private val activity: DeviceInfoActivity, private val id: String, private val device: DeviceInfo?) : Runnable {
    override fun run() {
        val info = try {
            RemoteTransferImpl.me?.getDevice(id)
        } catch (e: Throwable) {
            null
        }
        // If the lookup has no instance, returns nothing or throws, the passed device is used, and
        // it may itself be null.
        val effective = info ?: device
        this.activity.applyResolvedState(effective)
    }
}
