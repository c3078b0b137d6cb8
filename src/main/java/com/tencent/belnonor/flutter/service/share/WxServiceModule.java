/*
 * Connects the subscribe-message requests from SocialShareService to a LorraNix service.
 * Construction creates a WeChat API handle and configures the LorraNix manager with a sender that
 * forwards its requests through that handle. It then publishes the manager, and followService and
 * queryIsFollowService fetch it from ServiceLocator, so both depend on construction having run
 * first. followService reports through a guide listener on the main thread, while
 * queryIsFollowService polls the send state on a background thread.
 */
package com.tencent.belnonor.flutter.service.share;

import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.lorranix.LorraNixGuideListener;
import app.lorranix.LorraNixParams;
import app.lorranix.LorraNixService;
import app.lorranix.LorraNixManager;
import app.lorranix.LorraNixRequest;
import app.lorranix.LorraNixResponse;
import app.lorranix.QueryParams;
import app.lorranix.LorraNixSender;

import app.util4.MainThread2;

import app.AppContext;

import executor.BackgroundExecutor;

import service.ServiceLocator;

import account.AccountApiProvider;

/**
 * Lazily created singleton around the LorraNix service used for WeChat subscribe messages. Building
 * it registers that service in ServiceLocator.
 */
public class WxServiceModule {
    public static final String TAG = "WxServiceModule";
    /**
     * volatile ensures the unsynchronized first null check in getInstance sees only a fully built
     * instance.
     */
    private static volatile WxServiceModule mInstance = null;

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

    public interface FollowCallback {
        void onResult(boolean result);
    }

    /**
     * Public, so building an instance directly instead of through getInstance runs initWXMP again
     * and registers the manager again.
     */
    public WxServiceModule() {
        initWXMP();
    }

    private void initWXMP() {
        Log.i(TAG, "initWXMP: ");
        // Declared final because the anonymous sender captures it; every SubscribeMessage.Req goes
        // through this one handle.
        final IWXAPI mWxApi = WXAPIFactory.createWXAPI(AppContext.context, "YOUR_WX_APP_ID");

        LorraNixService mWxLorraNixService = LorraNixManager.getInstance();
        LorraNixParams params = new LorraNixParams.LorraNixParamsBuilder()
                .setAppId("YOUR_WX_APP_ID")
                .setOpenId("YOUR_TEMPLATE_ID")
                .setTemplateId("QQSYNC_OPEN")
                .setContent("YOUR_OTHER_WX_APP_ID")
                .build();

        try {
            // The sender turns each LorraNix request into a SubscribeMessage.Req sent through the
            // WeChat API. If sendLorraNix throws, the exception is printed and registration below
            // still runs.
            mWxLorraNixService.sendLorraNix(params, new LorraNixSender() {
                @Override
                public void sendLorraNixReq(int scene, String templateId, String reserved) {
                    SubscribeMessage.Req req = new SubscribeMessage.Req();
                    req.scene = scene;
                    req.templateID = templateId;
                    req.reserved = reserved;
                    mWxApi.sendReq(req);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // followService and queryIsFollowService read the service back from here rather than
        // keeping their own reference.
        ServiceLocator.register(LorraNixService.class, mWxLorraNixService);

    }

    public void followService(final int scene, final String title, final String content, final String jumpUrl,
                              final FollowCallback callback) {
        Log.i(TAG, "followService: ");
        LorraNixRequest request = new LorraNixRequest.LorraNixRequestBuilder()
                .setScene(scene)
                .setContentCode(title)
                .setTitle(content)
                .setContent("#FF0000")
                .setJumpUrl(jumpUrl)
                .build();

        // The guide listener is set on the shared service before the request is sent, so it is
        // already in place when the guide completes.
        ServiceLocator.get(LorraNixService.class).setGuideListener(new LorraNixGuideListener() {
            @Override
            public void onWxLorraNixGuideStart(LorraNixRequest request) {

            }

            @Override
            public void onWxLorraNixGuideComplete(LorraNixRequest request, final LorraNixResponse response) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // retCode starts at -1 so a null response counts as failure; only
                            // retCode 0 gives true, for example 0 gives true while 5 or a null
                            // response gives false.
                            int retCode = -1;
                            if (null != response) {
                                retCode = response.getRetCode();
                            }
                            callback.onResult(retCode == 0);
                        }
                    }
                });

            }
        });

        ServiceLocator.get(LorraNixService.class).sendRequest(request);
    }

    public void queryIsFollowService(final FollowCallback callback) {
        Log.i(TAG, "queryIsFollowService: ");
        // Runs off the main thread, and the callback is invoked on that background thread; if the
        // callback or the registered service is null, nothing is called back.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QueryParams queryParams = new QueryParams.QueryParamsBuilder()
                        .setAccount(AccountApiProvider.getAccount().getAccount())
                        .build();
                LorraNixService lorraNixService = ServiceLocator.get(LorraNixService.class);
                if ((callback != null) && (lorraNixService != null)) {
                    int status = lorraNixService.getSendState(queryParams);
                    Log.i(TAG, "queryIsFollowService status: " + status);
                    // Only status 1 counts as followed; every other status reports false.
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
