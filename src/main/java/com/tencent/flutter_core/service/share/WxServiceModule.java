/*
 * Holds one lazily created module that connects a WeChat subscribe service to the WeChat open SDK.
 * Building the module creates the SDK handle and initialises the subscribe service with a config
 * and a sender. The sender turns each scene, template ID and reserved value into a
 * SubscribeMessage request sent through the SDK. The service is then registered in ServiceLocator,
 * where followService and queryIsFollowService look it up, so both rely on the constructor having
 * run first.
 */
package com.tencent.flutter_core.service.share;

import bratetec.AppContextHolder;

import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tasks.TaskRunner;

import service.ServiceLocator;

import wxsubscribe.WxApiConfig;
import wxsubscribe.WxFollowStatusReq;
import wxsubscribe.WxLorraNixGuideListener;
import wxsubscribe.WxLorraNixReq;
import wxsubscribe.WxLorraNixResp;
import wxsubscribe.WxLorraNixSender;
import wxsubscribe.WxSubscribeService;
import wxsubscribe.WxSubscribeServiceFactory;

import account.AccountApiProvider;

import app.util4.MainThread2;

import java.util.concurrent.atomic.AtomicBoolean;

public class WxServiceModule {
    public static final String TAG = "WxServiceModule";
    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile WxServiceModule mInstance = null;

    public interface FollowCallback {
        void onResult(boolean ret);
    }

    public static WxServiceModule getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from building two modules.
        if (mInstance == null) {
            synchronized (WxServiceModule.class) {
                if (mInstance == null) {
                    mInstance = new WxServiceModule();
                }
            }
        }
        return mInstance;
    }

    public WxServiceModule() {
        initWXMP();
    }

    private void initWXMP() {
        Log.i(TAG, "initWXMP: ");
        final IWXAPI mWxApi = WXAPIFactory.createWXAPI(AppContextHolder.context, "YOUR_WX_APP_ID");
        final WxSubscribeService service = WxSubscribeServiceFactory.getService();
        WxApiConfig config = new WxApiConfig.Builder().setAppId("YOUR_WX_APP_ID").setSecret("YOUR_WX_APP_SECRET").setSyncKey("QQSYNC_OPEN").setWxAppId("YOUR_WX_MP_APP_ID").build();
        // A failure from init is printed and ignored, and registration below still happens.
        try {
            service.init(config, new WxLorraNixSender() {
                @Override
                public void sendLorraNixReq(int scene, String templateID, String reserved) {
                    SubscribeMessage.Req req = new SubscribeMessage.Req();
                    req.scene = scene;
                    req.templateID = templateID;
                    req.reserved = reserved;
                    mWxApi.sendReq(req);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceLocator.register(WxSubscribeService.class, service);

    }

    public void followService(int scene, String title, String templateID, String icon, final FollowCallback callback) {
        Log.i(TAG, "followService: ");
        // Content comes from the templateID argument and the jump URL from icon; the colour is
        // fixed.
        final WxLorraNixReq followReq = new WxLorraNixReq.Builder()
                .setScene(scene)
                .setTitle(title)
                .setContent(templateID)
                .setColor("#FF0000")
                .setJumpUrl(icon)
                .build();

        // The listener is added before sendLorraNix, so a completion can't arrive before it is in
        // place.
        ServiceLocator.get(WxSubscribeService.class).addListener(new WxLorraNixGuideListener() {
            // Only the first completion that flips this from false to true posts a result, so the
            // callback runs at most once per listener even if completions repeat or race.
            private final AtomicBoolean mDone = new AtomicBoolean(false);

            @Override
            public void onWxLorraNixGuideStart(WxLorraNixReq req) {

            }

            @Override
            public void onWxLorraNixGuideComplete(WxLorraNixReq req, final WxLorraNixResp response) {
                if (!mDone.compareAndSet(false, true)) {
                    return;
                }
                // The result is delivered on the main thread.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A missing response counts as error code -1, which gives false. Only
                            // error code 0 gives true.
                            int ret = -1;
                            if (response != null) {
                                ret = response.getErrorCode();
                            }
                            boolean result = ret == 0;
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
        ServiceLocator.get(WxSubscribeService.class).sendLorraNix(followReq);
    }

    public void queryIsFollowService(final FollowCallback callback) {
        Log.i(TAG, "queryIsFollowService: ");
        // The status query runs on TaskRunner, so the callback is invoked on that worker thread,
        // not the main thread.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final WxFollowStatusReq followReq = new WxFollowStatusReq.Builder().setUserId(AccountApiProvider.getAccount().getAccount()).build();
                WxSubscribeService service = ServiceLocator.get(WxSubscribeService.class);
                // With no callback or no registered service, nothing is queried and no result is
                // delivered.
                if (callback != null && service != null) {
                    int status = service.queryFollowStatus(followReq);
                    Log.i(TAG, "queryIsFollowService status: " + status);

                    // Only status 1 counts as following; any other value gives false.
                    if (status == 1) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

}
