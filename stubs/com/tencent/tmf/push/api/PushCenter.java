// Stand-in for com.tencent.tmf.push.api.PushCenter of the TMF push SDK (not served by any
// registry). The manufacturer push module it would download and load is in the app itself
// (com.tencent.ep.pushmanu): init starts it with a receiver that hands its tokens, registration
// results and notifications on to the app's receive service, and reports the load as done. No
// push channel of its own is started.
package com.tencent.tmf.push.api;

import android.app.Activity;
import android.app.Application;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IExceptionService;

public class PushCenter {

    private static volatile TMFPushRcvService pushService;
    private static volatile IOpenUrlForPush openUrlImpl;
    private static volatile IExceptionService exceptionService;
    private static volatile DynamicLoadConfig loadConfig;

    /** sharkService is the app's network (shark) service, which the module takes itself. */
    public static void init(Application application, Object sharkService, final TMFPushRcvService rcvService,
                            DynamicLoadConfig config) {
        pushService = rcvService;
        loadConfig = config;
        ManufacturePushManager.getInstance().init(application, new ManufacturePushService.Builder()
                .pushRcv(new IPushRcvService() {
                    @Override
                    public void onToken(String token) {
                        rcvService.onNewToken(token);
                    }

                    @Override
                    public void onNewToken(String token) {
                        rcvService.onNewToken(token);
                    }

                    @Override
                    public void onRegisterFailed(long errorCode, String errorReason) {
                        rcvService.onRegisterResult(errorCode, errorReason);
                    }

                    @Override
                    public void onNotificationMsgArrived(int cmd, int bid, String jsonExtra) {
                        rcvService.onNotificationMsgArrived(cmd, bid, jsonExtra);
                    }

                    @Override
                    public void onNotificationMsgClicked(int cmd, int bid, String jsonExtra) {
                        rcvService.onNotificationMsgClicked(cmd, bid, jsonExtra);
                    }
                }).build());
        if (config != null && config.getCallback() != null) {
            config.getCallback().onResult(0);
        }
    }

    /** The first activity, for the manufacturer channels that need one. */
    public static void initFirstActivity(Activity activity) {
        ManufacturePushManager.getInstance().initFirstActivity(activity);
    }

    public static TMFPushRcvService getTMFPushServiceImpl() {
        return pushService;
    }

    public static void setOpenUrlImpl(IOpenUrlForPush impl) {
        openUrlImpl = impl;
        ManufacturePushManager.getInstance().setOpenUrlImpl(impl);
    }

    public static IOpenUrlForPush getOpenUrlImpl() {
        return openUrlImpl;
    }

    public static void setExceptionService(IExceptionService service) {
        exceptionService = service;
    }
}
