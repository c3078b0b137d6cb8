// Stand-in for com.tencent.tmf.push.api.PushCenter of the TMF push SDK (not served by any
// registry). It keeps what the app hands it, but starts no push channel: no token is fetched, no
// manufacturer module is loaded, no message arrives.
package com.tencent.tmf.push.api;

import android.app.Activity;
import android.app.Application;

import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IExceptionService;

public class PushCenter {

    private static volatile TMFPushRcvService pushService;
    private static volatile IOpenUrlForPush openUrlImpl;
    private static volatile IExceptionService exceptionService;
    private static volatile DynamicLoadConfig loadConfig;

    /** sharkService is the app's network (shark) service; no push channel is started. */
    public static void init(Application application, Object sharkService, TMFPushRcvService rcvService,
                            DynamicLoadConfig config) {
        pushService = rcvService;
        loadConfig = config;
    }

    /** The first activity, for manufacturer channels that need one: there is none. */
    public static void initFirstActivity(Activity activity) {
    }

    public static TMFPushRcvService getTMFPushServiceImpl() {
        return pushService;
    }

    public static void setOpenUrlImpl(IOpenUrlForPush impl) {
        openUrlImpl = impl;
    }

    public static IOpenUrlForPush getOpenUrlImpl() {
        return openUrlImpl;
    }

    public static void setExceptionService(IExceptionService service) {
        exceptionService = service;
    }
}
