/*
 * Reports support only when the platform SDK version is at least 19 and SmsPermissionHelper says
 * the SMS API is available; otherwise it reports false.
 */
package app.ui.util;

import android.content.Context;

import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 设备兼容性相关
 */
public class DeviceCompat {

    /**
     * 业务对当前版本的 SDK 是否提供支持
     */
    public static boolean isDeviceSupported(Context context) {
        boolean result = false;
        if (PlatformInfo.getSdkVersion() >= 19) {
            result = new SmsPermissionHelper(context).isSmsApiAvailable();
        }
        return result;
    }

}
