/*
 * Starts the Honor push SDK on supported devices: it initializes the client, asks for a push token
 * on a background thread and queries the notification-center status, which is only logged. A token
 * from the SDK callback goes to the inherited onToken and then to an init report; a token failure
 * is reported and passed to onRegisterFailed. The init report with success true at the end of
 * onManufactureInit runs whether or not the device is supported.
 */
package com.tencent.ep.pushmanu.impl.vendor.honor;

import android.content.Context;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;

public class CustomHonorPushClient extends ManufacturePushClient {
    private static final String TAG = "PushManu_Honor";

    @Override
    public void onManufactureInit(Context context) {
        Log.d(TAG, "CustomHonorPushClient onManufactureInit");
        // On unsupported devices the init, the token request and the status query are all skipped.
        if (HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            HonorPushClient.getInstance().init(context, true);
            Log.d(TAG, "CustomHonorPushClient onManufactureInit init");
            // Returns at once; the token comes later through the callback set up in getToken.
            getToken(context);
            HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
                @Override
                public void onFailure(int errorCode, String message) {
                    Log.d(TAG, "onFailure onFailure:" + message);
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    Log.d(TAG, "getNotificationCenterStatus onSuccess:" + aBoolean);

                }
            });
        }
        EventReportHelper.getInstance().reportInitState(true, "");
    }

    /**
     * Each call starts a new thread. The catch only covers exceptions thrown while issuing
     * getPushToken; failures the SDK reports arrive in onFailure instead.
     */
    private void getToken(Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            onToken(token);
                            Log.w(TAG, "getPushToken onSuccess->"   + token);
                            EventReportHelper.getInstance().reportInitState(true, null);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            EventReportHelper.getInstance().reportTokenFailed(errorCode, errorString);
                            onRegisterFailed(errorCode, errorString);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "failed to get token", e);
                }
            }
        }.start();
    }
}
