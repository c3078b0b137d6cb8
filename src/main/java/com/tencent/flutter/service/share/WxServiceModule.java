/*
 * Sets up a LorraNix guide service for subscribe-message flows. Construction creates an IWXAPI,
 * initializes the guide service with a sender that turns each send into a SubscribeMessage.Req,
 * and registers the service in ServiceLocator. followService and queryIsFollowService look the
 * service up from ServiceLocator, so they depend on that registration, which getInstance performs
 * by constructing the module on first use. Results come back as a boolean through FollowCallback.
 */
package com.tencent.flutter.service.share;

import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lorranix.LorraNixConfig;
import lorranix.LorraNixGuideListener;
import lorranix.LorraNixGuideManager;
import lorranix.LorraNixGuideRequest;
import lorranix.LorraNixGuideResponse;
import lorranix.FollowStatusRequest;
import lorranix.LorraNixGuideService;
import lorranix.LorraNixSender;

import app.util4.MainThread2;

import bratetec.AppContextHolder;

import service.ServiceLocator;

import executor.BackgroundExecutor;

import account.AccountInfoProvider;

public class WxServiceModule {

    public static final String TAG = "WxServiceModule";

    private static volatile WxServiceModule mInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both constructing one.
     */
    public static WxServiceModule getInstance() {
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
        LorraNixGuideService guideService = LorraNixGuideManager.getService();
        LorraNixConfig config = new LorraNixConfig.LorraNixConfigBuilder()
                .setAppId("YOUR_WX_APP_ID")
                .setTemplateId("YOUR_TEMPLATE_ID")
                .setReserved("QQSYNC_OPEN")
                .setLinkedAppId("YOUR_LINKED_WX_APP_ID")
                .build();
        try {
            // The sender carries each guide request out through mWxApi by copying scene,
            // templateId and reserved into a SubscribeMessage.Req.
            guideService.init(config, new LorraNixSender() {
                @Override
                public void sendLorraNixReq(int scene, String templateId, String reserved) {
                    SubscribeMessage.Req req = new SubscribeMessage.Req();
                    req.scene = scene;
                    req.templateID = templateId;
                    req.reserved = reserved;
                    mWxApi.sendReq(req);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration runs even when init threw, because the exception above is only printed, so
        // later lookups still find the service.
        ServiceLocator.register(LorraNixGuideService.class, guideService);
    }

    /**
     * Builds the request with a fixed color, then installs the completion listener before
     * startGuide is called.
     */
    public void followService(int scene, String title, String content, String jumpUrl, final FollowCallback callback) {
        Log.i(TAG, "followService: ");
        LorraNixGuideRequest request = new LorraNixGuideRequest.LorraNixGuideRequestBuilder()
                .setScene(scene)
                .setTitle(title)
                .setContent(content)
                .setColor("#FF0000")
                .setJumpUrl(jumpUrl)
                .build();

        ServiceLocator.get(LorraNixGuideService.class).setListener(new LorraNixGuideListener() {
            @Override
            public void onWxLorraNixGuideStart(LorraNixGuideRequest lorraNixGuideRequest) {
            }

            @Override
            public void onWxLorraNixGuideComplete(LorraNixGuideRequest lorraNixGuideRequest, final LorraNixGuideResponse lorraNixGuideResponse) {
                // The callback is posted to the main thread, not run on the thread that reports
                // completion.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A null response counts as code -1, and only code 0 gives true; a
                            // response with code 2 or a null response both report false.
                            int code = lorraNixGuideResponse == null ? -1 : lorraNixGuideResponse.getCode();
                            boolean result = code == 0;
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
        ServiceLocator.get(LorraNixGuideService.class).startGuide(request);
    }

    /**
     * Runs the status query on BackgroundExecutor and calls back on that background thread, unlike
     * followService. If the callback or the registered service is null, the callback is never
     * called.
     */
    public void queryIsFollowService(final FollowCallback callback) {
        Log.i(TAG, "queryIsFollowService: ");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FollowStatusRequest request = new FollowStatusRequest.FollowStatusRequestBuilder()
                        .setAccountId(AccountInfoProvider.getInstance().getAccountId())
                        .build();
                LorraNixGuideService service = ServiceLocator.get(LorraNixGuideService.class);
                if (callback != null && service != null) {
                    int status = service.queryFollowStatus(request);
                    Log.i(TAG, "queryIsFollowService status: " + status);
                    // 1 means the service is followed
                    if (status == 1) {
                        callback.onResult(true);
                    } else {
                        // Every status other than 1, negative values included, reports false.
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * followService calls this on the main thread, queryIsFollowService on a background thread.
     */
    public interface FollowCallback {
        void onResult(boolean result);
    }
}
