/*
 * Launches a WeChat mini program at a given path after filling its placeholders. jumpWxApp
 * replaces $(timestamp) inline and recurses. A $(accessToken) placeholder instead sends a token
 * request through EventBus, and replaceToken's callback substitutes the URL-encoded token and
 * calls jumpWxApp again. The launch happens only once neither placeholder remains.
 */
package com.tencent.flutter_core.wx;

import MAccount.CreateWXAppTokenReq;
import MAccount.CreateWXAppTokenResp;

import bratetec.AppContextHolder;

import android.graphics.Bitmap;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter_core.service.share.SocialShareResult;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wscl.wslib.platform.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import account.AccountApiProvider;

import config.DataBindable;

import jce.EventBus;
import jce.JceResponseCallback;

import app.util4.MainThread2;

/**
 * 微信小程序跳转类
 */
public class FlutterWxAppJumpUtils {

    public static final int CMDID_GET_WECHAT_TOKEN = 7209;

    public interface SendCallback {
        void onResult(SocialShareResult socialShareResult);
    }

    public static void jumpWxApp( final String wechatAppId, final String path, final SendCallback callback ) {
        // The token is handled before the timestamp. For "p?t=$(accessToken)&ts=$(timestamp)", the
        // token is fetched first and the timestamp is filled on the later call, just before
        // launch.
        if( path.contains("$(accessToken)") ) {
            replaceToken(wechatAppId, path, callback);
        } else if( path.contains("$(timestamp)")) {
            // replace swaps every occurrence at once, and no token placeholder is left by this
            // point, so the recursive call goes straight to the launch branch.
            String realPath = path.replace("$(timestamp)", String.valueOf(System.currentTimeMillis()));
            jumpWxApp(wechatAppId, realPath, callback);
        } else {
            String s = DataBindable.getWxAppId();
            final IWXAPI api = WXAPIFactory.createWXAPI(AppContextHolder.context, s);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // 填小程序原始id
            req.userName = wechatAppId;
            req.path = path;
            int miniType = DataBindable.getMiniProgramType();
            req.miniprogramType = miniType;
            api.sendReq(req);
            // Success is reported as soon as sendReq is called. Its return value is not checked,
            // so this does not confirm that WeChat opened the mini program.
            callback.onResult(SocialShareResult.success);
        }
    }


    private static void replaceToken(final String wechatAppId, final String path, final SendCallback callback) {
        CreateWXAppTokenReq req = new CreateWXAppTokenReq();
        req.userInfo = AccountApiProvider.getAccount().toProto();
        Bitmap bitmap = BitmapUtils.loadBitmap(
                AppContextHolder.context, AccountApiProvider.getAccount().getAvatarUrl());
        req.avatar_data = BitmapUtils.toBytes(AppContextHolder.context, bitmap);
        req.nickname = AccountApiProvider.getAccount().getNickname();
        // A fresh CreateWXAppTokenResp is passed with the request. A nonzero errCode or a null
        // response gives paramsError, while a nonzero server retCode gives loginError.
        EventBus.getInstance().send(CMDID_GET_WECHAT_TOKEN, req, new CreateWXAppTokenResp(), new JceResponseCallback() {
            @Override
            public void onFinish(int cmdId, int seq, int errCode, int appErrCode, PrileLia resp) {
                if (errCode != 0) {
                    callback.onResult(SocialShareResult.paramsError);
                    return;
                }
                if (resp == null) {
                    callback.onResult(SocialShareResult.paramsError);
                    return;
                }
                CreateWXAppTokenResp rsp = (CreateWXAppTokenResp) resp;
                if (rsp.retCode == 0) {
                    String s;
                    try {
                        // Encoding turns $ into %24, so a token can never reintroduce the
                        // $(accessToken) placeholder and make the recursive call request a token
                        // again.
                        s = URLEncoder.encode(rsp.token, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // If UTF-8 encoding failed, the placeholder is replaced by an empty string
                        // and the launch still goes ahead.
                        s = "";
                    }
                    final String finalPath = path.replace("$(accessToken)", s);
                    // Posting runs the recursive jump, and so the launch and the success callback,
                    // through MainThread2 rather than on the thread delivering this response.
                    MainThread2.post(new Runnable() {
                        @Override
                        public void run() {
                            jumpWxApp(wechatAppId, finalPath, callback);
                        }
                    });
                } else {
                    callback.onResult(SocialShareResult.loginError);
                }
            }
        });
    }
}
