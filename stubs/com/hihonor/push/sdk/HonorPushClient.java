// Stand-in for com.hihonor.push.sdk.HonorPushClient of the Honor push SDK (not served by any
// registry): the device does not support Honor push, so there is no token and no status; requests
// fail with ERROR_NOT_SUPPORTED.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {

    /** The error code of "Honor push is not supported on this device". */
    public static final int ERROR_NOT_SUPPORTED = 8001002;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean isAutoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NOT_SUPPORTED, "honor push is not supported");
        }
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NOT_SUPPORTED, "honor push is not supported");
        }
    }
}
