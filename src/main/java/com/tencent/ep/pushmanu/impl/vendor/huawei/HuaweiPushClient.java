package com.tencent.ep.pushmanu.impl.vendor.huawei;

import android.content.Context;
import android.util.Log;

import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

/**
 * Huawei vendor client. The phone maker's push SDK is not part of the app, so no token can come:
 * registration fails at once, the base client hands the failure to the app and a failed init is
 * reported.
 */
public class HuaweiPushClient extends ManufacturePushClient {
    private static final String TAG = "PushManu_Huawei";

    @Override
    public void onManufactureInit(Context context) {
        Log.w(TAG, "Huawei push SDK is not in the app");
        onRegisterFailed(-1L, "Huawei push SDK is not in the app");
        EventReportHelper.getInstance().reportInitState(false, "Huawei push SDK is not in the app");
    }
}
