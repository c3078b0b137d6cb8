/*
 * Launches a WeChat mini program through the WeChat OpenSDK after filling placeholders in the page
 * path. jumpWxApp checks the path for $(accessToken) first, then $(timestamp), and recurses until
 * neither is left. Only then does it build and send the launch request. The token case goes
 * through replaceToken, which fetches a token over the network and posts the recursive call to the
 * main thread. Results reach the caller through SendCallback.
 */
package com.tencent.belnonor.flutter.wx;

import account.AccountApiProvider;

import app.AppContext;

import com.qq.taf.jce.PrileLia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.file.ui.local.ShareResultCode;
import com.tencent.belnonor.file.ui.local.WechatAppConfig;
import com.tencent.wscl.wslib.platform.BitmapUtils;

import protocol2.ErrorInfo;
import protocol2.ExtraPayload;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.MainThread2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FlutterWxAppJumpUtils {
    /**
     * Command id that replaceToken passes to SharkNetworkManager for the access-token request.
     */
    public static final int CMDID_GET_WECHAT_TOKEN = 7209;


    /**
     * Receives the jump result; failures in replaceToken are reported from inside the network
     * callback, while the success path is reported from jumpWxApp after it was posted to the main
     * thread.
     */
    public interface SendCallback {
        void onResult(ShareResultCode shareResultCode);
    }

    /**
     * 打开微信小程序
     *
     * @param wechatAppId 小程序原始ID
     * @param pagePath    页面URL
     * @param callback    回调
     */
    public static void jumpWxApp(final String wechatAppId, final String pagePath, final SendCallback callback) {
        // 如果pagePath中包含了本地参数信息
        if (pagePath.contains("$(accessToken)")) {
            // The token is checked before the timestamp; after it is replaced, jumpWxApp runs
            // again, so a path holding both placeholders also gets its timestamp filled.
            replaceToken(wechatAppId, pagePath, callback);
        } else if (pagePath.contains("$(timestamp)")) {
            // Every occurrence gets the same epoch-millisecond value, and the recursion then
            // reaches the send branch unless an accessToken placeholder is still present.
            String path = pagePath.replace("$(timestamp)", String.valueOf(System.currentTimeMillis()));
            jumpWxApp(wechatAppId, path, callback);
        } else {
            // The API is registered with this app's own WeChat app id; wechatAppId is the target
            // mini program's original id and only goes into req.userName.
            String ID = WechatAppConfig.getAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(AppContext.context, ID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // 填写跳转小程序的原始id
            req.userName = wechatAppId;
            // 填写需要跳转的小程序页面路径，开发者可以使用带参数的路径
            req.path = pagePath;
            // 填 0 正式版 ；1测试版；2 体验版
            req.miniprogramType = WechatAppConfig.getMiniProgramType();
            api.sendReq(req);
            // Success is reported as soon as sendReq has been called, without waiting for any
            // reply from WeChat.
            callback.onResult(ShareResultCode.success);
        }
    }


    /**
     * 由于路径中包含accessToken, 此时需要联网获取
     */
    private static void replaceToken(final String wechatAppId, final String pagePath, final SendCallback callback) {
        // 联网获取accessToken
        ExtraPayload extraPayload = new ExtraPayload();
        // The request payload carries the account in proto form, a bitmap loaded for the account,
        // and the user token as the label.
        extraPayload.extra = AccountApiProvider.getAccount().toProto();
        extraPayload.data = BitmapUtils.bitmapToBytes(AppContext.context,
                BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount()));
        extraPayload.label = AccountApiProvider.getAccount().getUserToken();
        SharkNetworkManager.getInstance().sendRequestWithCallback(CMDID_GET_WECHAT_TOKEN, extraPayload, new ErrorInfo(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int reqId, int cmdId, int errorCode, int subErrorCode, PrileLia response) {
                        // 请求失败
                        if (errorCode != 0) {
                            // A transport error and a null response both map to paramsError, not
                            // loginError.
                            callback.onResult(ShareResultCode.paramsError);
                            return;
                        }
                        if (response == null) {
                            callback.onResult(ShareResultCode.paramsError);
                            return;
                        }
                        // A server errorCode of 0 means errorMessage holds the access token
                        // itself.
                        ErrorInfo errorInfo = (ErrorInfo) response;
                        if (errorInfo.errorCode == 0) {
                            String accessToken = "";
                            try {
                                // URL-encoded because it is spliced into the page path, so
                                // characters such as & or = in the token cannot split the path's
                                // parameters.
                                accessToken = URLEncoder.encode(errorInfo.errorMessage, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            final String path = pagePath.replace("$(accessToken)", accessToken);
                            // The jump is posted to the main thread, and the recursive jumpWxApp
                            // no longer sees the accessToken placeholder.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    jumpWxApp(wechatAppId, path, callback);
                                }
                            });
                        } else { // 登录失败
                            // A nonzero server errorCode is reported as a login failure.
                            callback.onResult(ShareResultCode.loginError);
                        }
                    }
                });
    }

}
