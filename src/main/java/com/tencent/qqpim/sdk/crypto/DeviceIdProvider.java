package com.tencent.qqpim.sdk.crypto;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.util.AppInfo;

/**
 * The identity this device reports to the servers: its device id and the channel the app was
 * built for.
 */
public class DeviceIdProvider {

    /**
     * The device id (IMEI, else ANDROID_ID); may be empty when neither can be read.
     */
    public String getDeviceId() {
        return PlatformInfo.getDeviceId();
    }

    /**
     * True when a device id can be read.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    /**
     * The channel of this build, used when no channel was stored.
     */
    public String getDefaultChannel() {
        return AppInfo.getChannel();
    }
}
