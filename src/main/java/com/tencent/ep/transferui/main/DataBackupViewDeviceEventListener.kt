/*
 * Carries a DataBackupView that device event handlers reach through its view property.
 */
package com.tencent.ep.transferui.main

class DataBackupViewDeviceEventListener(val view: DataBackupView) : DeviceEventsListener {
}
