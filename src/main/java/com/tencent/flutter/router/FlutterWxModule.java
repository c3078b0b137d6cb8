/*
 * Opens a WeChat mini program page through the WeChat SDK after filling placeholders in the page
 * path. jumpWxApp deals with $(accessToken) first, handing it to replaceToken, which fetches a
 * token, URL-encodes it into the path and re-enters jumpWxApp on the main thread. $(timestamp) is
 * replaced with System.currentTimeMillis() and the method recurses. The callback gets success once
 * the launch request is sent, or paramsError or loginError when fetching the token fails.
 */
package com.tencent.flutter.router;

import android.graphics.Bitmap;

import com.qq.taf.jce.PrileLia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.file.ui.local.ShareConfig;
import com.tencent.belnonor.file.ui.local.ShareResultCode;
import com.tencent.wscl.wslib.platform.PlatformImageUtils;

import protocol.GuideViewFactory;
import protocol.TokenStruct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import account.AccountInfoProvider;

import network.JceCallback;
import network.JceRequestDispatcher;

import app.util4.MainThread2;

import bratetec.AppContextHolder;

public class FlutterWxModule {

    public interface SendCallback {
        void onResult(ShareResultCode result);
    }

    /**
     * Each pass resolves one kind of placeholder. A path holding both gets its token first and its
     * timestamp on re-entry, so only a path free of both reaches the launch branch. For example,
     * "p?t=$(timestamp)" becomes "p?t=" followed by the current millisecond count.
     */
    public static void jumpWxApp(String userName, String path, SendCallback callback) {
        if (path.contains("$(accessToken)")) {
            replaceToken(userName, path, callback);
        } else if (path.contains("$(timestamp)")) {
            String replacePath = path.replace("$(timestamp)", String.valueOf(System.currentTimeMillis()));
            jumpWxApp(userName, replacePath, callback);
        } else {
            String appId = ShareConfig.getAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径
            req.miniprogramType = ShareConfig.getMiniProgramType();
            api.sendReq(req);
            // success is reported as soon as the request is handed to the SDK, without looking at
            // what sendReq returns.
            callback.onResult(ShareResultCode.success);
        }
    }

    /**
     * Command id sent to JceRequestDispatcher with the token request in replaceToken.
     */
    public static final int CMDID_GET_WECHAT_TOKEN = 7209;

    private static void replaceToken(final String wechatAppId, final String path, final SendCallback callback) {
        GuideViewFactory request = new GuideViewFactory();
        request.userId = AccountInfoProvider.getInstance().getUserId();
        Bitmap bitmap = PlatformImageUtils.loadBitmap(AppContextHolder.context, AccountInfoProvider.getInstance().getAvatarPath());
        request.avatar = PlatformImageUtils.compressBitmap(AppContextHolder.context, bitmap);
        request.sessionKey = AccountInfoProvider.getInstance().getSessionKey();
        JceRequestDispatcher.getInstance().send(CMDID_GET_WECHAT_TOKEN, request, new TokenStruct(), new JceCallback() {
            @Override
            public void onFinish(int requestId, int cmd, int errorCode, int errorMsg, PrileLia resp) {
                // A non-zero errorCode and a null response both report paramsError. A non-zero
                // resultCode inside the response reports loginError instead.
                if (errorCode != 0) {
                    callback.onResult(ShareResultCode.paramsError);
                    return;
                }
                if (resp == null) {
                    callback.onResult(ShareResultCode.paramsError);
                    return;
                }
                TokenStruct response = (TokenStruct) resp;
                if (response.resultCode == 0) {
                    String tokenEncode = "";
                    try {
                        // Encoding stops the token from breaking the path's query string. If
                        // encoding throws, the placeholder is replaced with an empty string.
                        tokenEncode = URLEncoder.encode(response.token, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String finalPath = path.replace("$(accessToken)", tokenEncode);

                    // The re-entry runs from a Runnable posted through MainThread2 instead of
                    // directly inside onFinish. jumpWxApp then fills any $(timestamp) that is left
                    // before launching.
                    MainThread2.post(new Runnable() {
                        @Override
                        public void run() {
                            jumpWxApp(wechatAppId, finalPath, callback);
                        }
                    });
                } else {
                    callback.onResult(ShareResultCode.loginError);
                }
            }
        });
    }
}
