// Stand-in for com.qq.e.comm.managers.setting.GlobalSetting of the GDT ads SDK (not served by any
// registry): holds the device info given to the SDK.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.TGDeviceInfo;

public class GlobalSetting {

    private static volatile TGDeviceInfo tgDeviceInfo;

    public static TGDeviceInfo getTGDeviceInfo() {
        return tgDeviceInfo;
    }

    public static void setTGDeviceInfo(TGDeviceInfo info) {
        tgDeviceInfo = info;
    }
}
