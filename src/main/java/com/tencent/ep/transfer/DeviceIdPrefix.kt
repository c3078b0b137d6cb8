/*
 * Returns the device id's first eight characters, or all of it if shorter.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

private fun DeviceInfo.getDeviceIdPrefix(): String {
    return deviceId.take(8)
}
