/*
 * Opens WeChat mini-programs and shares mini-program cards through the WeChat open SDK. The
 * launches that carry a token first send the account proto, the avatar bytes and the nickname to
 * the backend as command 7209. When the return code and the ErrorInfo errorCode are both zero, the
 * URL-encoded errorMessage becomes the token query parameter of the launched path, next to a
 * timestamp in seconds. Each SDK handle is built with the environment-dependent app id from
 * WechatAppConfig, and each request takes its mini-program type from the same config. Results
 * reach callers through JumpCallback.
 */
package com.tencent.belnonor.file.ui.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.qq.taf.jce.PrileLia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.AppContext;
import app.report2.SoftUseUploadController;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import fragments.ByteArrayUtil;
import protocol2.ErrorInfo;
import protocol2.ExtraPayload;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;

/**
 * Only static helpers and no fields; each call builds its own IWXAPI handle, so nothing is shared
 * between calls.
 */
public class WechatMiniProgramJump {
    /**
     * 微信小程序调起回调.
     */
    public interface JumpCallback {
        /**
         * Called right after sendReq is issued; the boolean that sendReq returns is never checked,
         * so this does not mean WeChat opened anything.
         */
        void onSuccess();

        /**
         * Called when the token request returns a nonzero code, a null body or a nonzero
         * errorCode, and in shareMiniProgramBitmap when WeChat is not installed.
         */
        void onFailure();
    }

    /**
     * 检查是否安装微信客户端.
     *
     * @return true 安装，false 未安装
     */
    public static boolean isWxAppInstalled() {
        // A short-lived handle that is registered only for this check and unregistered before
        // returning, so every call pays for a fresh create and register.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(AppContext.context, WechatAppConfig.getAppId());
        wxApi.registerApp(WechatAppConfig.getAppId());
        boolean isWxAppInstalled = wxApi.isWXAppInstalled();
        wxApi.unregisterApp();
        return isWxAppInstalled;
    }

    /**
     * 跳转到微信小程序.
     *
     * @param context          Context
     * @param callback         跳转回调
     */
    public static void jumpToChooseMsg(final Context context, final JumpCallback callback) {
        // Same token round trip as the needQQToken branch of jumpToMiniProgram, but with a fixed
        // index page and action=choosemsg, and with no WeChat-installed check first.
        ExtraPayload extraPayload = new ExtraPayload();
        extraPayload.extra = AccountApiProvider.getAccount().toProto();
        // The avatar is loaded and turned into bytes inside this call, before the request goes
        // out.
        extraPayload.data = BitmapUtils.bitmapToBytes(context, BitmapUtils.loadBitmap(context, AccountApiProvider.getAccount().getAvatarUrl()));
        extraPayload.label = AccountApiProvider.getAccount().getNickname();
        // The ErrorInfo passed here is the reply template, which is why bodyRsp can be cast to
        // ErrorInfo below.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7209, extraPayload, new ErrorInfo(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia bodyRsp) {
                // A nonzero retCode fails at once without reading the body; dataRetCode plays no
                // part in the decision.
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    if (bodyRsp == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    ErrorInfo error = (ErrorInfo) bodyRsp;
                    // Only errorCode 0 counts as success; the token itself travels in
                    // errorMessage.
                    if (error.errorCode == 0) {
                        String APP_ID = WechatAppConfig.getAppId();
                        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
                        // Whole seconds, e.g. 12345678 ms becomes "12345".
                        String time = String.valueOf(System.currentTimeMillis() / 1000);
                        String token = null;
                        try {
                            // Encoding keeps characters such as & or = inside the token from
                            // splitting the query string.
                            token = URLEncoder.encode(error.errorMessage, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // E.g. token "abc" and time "12345" give
                        // "/pages/index/index?token=abc&action=choosemsg&t=12345".
                        String path = "/pages/index/index" + "?token=" + token + "&action=choosemsg" + "&t=" + time;
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // 填小程序原始id
                        req.userName = "MINI_PROGRAM_ORIGINAL_ID";
                        //拉起小程序页面的可带参路径
                        req.path = path;
                        req.miniprogramType = WechatAppConfig.getMiniProgramType();
                        api.sendReq(req);
                        // Both usage counters are reported only on this success path, after the
                        // launch request is sent.
                        SoftUseUploadController.reportCount(37157, false);
                        SoftUseUploadController.reportCount(37092, false);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
        });
    }

    /**
     * 跳转到微信小程序.
     *
     * @param context          Context
     * @param miniProgramId    小程序原始ID
     * @param miniProgramPath  请求的小程序页面路径
     * @param callback         跳转回调
     */
    public static void jumpToMiniProgram(final Context context, final String miniProgramId, final String miniProgramPath, final boolean needQQToken, final JumpCallback callback) {
        // The install check runs before any network call, so without WeChat only a toast is shown
        // and the callback never fires.
        if (!isWxAppInstalled()) {
            Toast.makeText(AppContext.context, "未安装微信，无法跳转", Toast.LENGTH_SHORT).show();
            return;
        }
        //跳转小程序需要携带token请走这里
        if (needQQToken) {
            //先请求后台获取token信息
            ExtraPayload extraPayload = new ExtraPayload();
            extraPayload.extra = AccountApiProvider.getAccount().toProto();
            extraPayload.data = BitmapUtils.bitmapToBytes(context, BitmapUtils.loadBitmap(context, AccountApiProvider.getAccount().getAvatarUrl()));
            extraPayload.label = AccountApiProvider.getAccount().getNickname();
            Log.i("WechatJumpModule", "nickname: " + extraPayload.label);
            SharkNetworkManager.getInstance().sendRequestWithCallback(7209, extraPayload, new ErrorInfo(), new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia bodyRsp) {
                    Log.i("WechatJumpModule", "getWxAppToken " +
                            " seqNo: " + seqNo + "cmdId: " + cmdId + "retCode: " + retCode + "dataRetCode: " + dataRetCode);
                    if (retCode != 0) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    } else {
                        if (bodyRsp == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        ErrorInfo error = (ErrorInfo) bodyRsp;
                        // Same rule as in jumpToChooseMsg: a zero errorCode means errorMessage
                        // holds the token.
                        if (error.errorCode == 0) {
                            String APP_ID = WechatAppConfig.getAppId();
                            IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
                            String time = String.valueOf(System.currentTimeMillis() / 1000);
                            String token = null;
                            try {
                                token = URLEncoder.encode(error.errorMessage, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The token and time are appended with "?", e.g. "/pages/a" becomes
                            // "/pages/a?token=abc&t=12345".
                            String path = miniProgramPath + "?token=" + token + "&t=" + time;
                            Log.i("WechatJumpModule", "time: " + time);
                            // Logs the caller's path only, without the token parameters.
                            Log.i("WechatJumpModule", "path: " + miniProgramPath);
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            // 填小程序原始id
                            req.userName = miniProgramId;
                            //拉起小程序页面的可带参路径
                            req.path = path;
                            req.miniprogramType = WechatAppConfig.getMiniProgramType();
                            api.sendReq(req);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            });
        } else {  //不需要携带token信息
            // No backend round trip here: the caller's path is sent unchanged, and onSuccess fires
            // on the calling thread before the method returns.
            IWXAPI api = WXAPIFactory.createWXAPI(context, WechatAppConfig.getAppId());
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // 填小程序原始id
            req.userName = miniProgramId;
            //拉起小程序页面的可带参路径
            req.path = miniProgramPath;
            req.miniprogramType = WechatAppConfig.getMiniProgramType();
            api.sendReq(req);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * 通过微信，将小程序分享给好友.
     *
     * @param msgPath   图片本地路径
     */
    public static void shareMiniProgram(final String miniProgramId, final String miniProgramPath, final String title, final String desc, final String targetUrl, final String msgPath, final List<Integer> intList, final Context context) {
        if (isWxAppInstalled()) {
            final IWXAPI api = WXAPIFactory.createWXAPI(context, WechatAppConfig.getAppId());
            final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            // A blank targetUrl falls back to a fixed URL, so webpageUrl is never left blank.
            miniProgramObj.webpageUrl = StringUtil.isBlank(targetUrl) ? "http://www.qq.com" : targetUrl;
            miniProgramObj.miniprogramType = WechatAppConfig.getMiniProgramType();// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = miniProgramId;     // 小程序原始id
            miniProgramObj.path = miniProgramPath;           //小程序页面路径
            final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;                    // 小程序消息title
            msg.description = desc;               // 小程序消息desc
            // Decoding the image file runs on a background thread, and then building and sending
            // the request is posted to the main thread; api and msg are final so both runnables
            // can capture them.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded.
                    final Bitmap thumb = BitmapFactory.decodeFile(msgPath);
                    MainThread2.post(new Runnable() {
                        @Override
                        public void run() {
                            byte[] data = BitmapUtils.bitmapToBytes(context, thumb);
                            // When intList is not empty, its bytes from ByteArrayUtil replace the
                            // decoded image bytes entirely; the decoded file is used only for an
                            // empty list.
                            byte[] revisedData = CollectionUtils.isCollectionEmpty(intList) ? data : ByteArrayUtil.toByteArray(intList);
                            msg.thumbData = revisedData;
                            final SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            // WXSceneSession sends the card to a single chat rather than to
                            // Moments or favorites.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                        }
                    });
                }
            });
        } else {
            ToastHelper.showToast("微信未安装");
        }
    }

    /**
     * Unlike shareMiniProgram, everything runs on the calling thread, targetUrl is used as given,
     * the caller's bitmap is compressed instead of a file being read, and the outcome is reported
     * through jumpCallback.
     */
    public static void shareMiniProgramBitmap(Context context, String miniProgramId, String miniProgramPath, String title, String desc, String targetUrl, Bitmap bitmap, JumpCallback jumpCallback) {
        if (isWxAppInstalled()) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, WechatAppConfig.getAppId());
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.miniprogramType = WechatAppConfig.getMiniProgramType();
            miniProgramObj.userName = miniProgramId;     // 小程序原始id
            miniProgramObj.path = miniProgramPath;           //小程序页面路径
            miniProgramObj.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;                    // 小程序消息title
            msg.description = desc;               // 小程序消息desc
            // The thumbnail is compressed toward 128 KB; compressBitmap may return more when
            // even quality 20 is too large.
            msg.thumbData = compressBitmap(bitmap, 128 * 1024);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            if (jumpCallback != null) {
                jumpCallback.onSuccess();
            }
        } else {
            ToastHelper.showToast("微信未安装");
            if (jumpCallback != null) {
                jumpCallback.onFailure();
            }
        }
    }

    /**
     * Encodes as PNG first, where Android ignores the quality value; while the bytes exceed
     * maxSize it re-encodes as JPEG at qualities 100, 90 and down to 20, stopping at the first
     * result that fits.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;   //压缩的质量
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
        //循环判断如果压缩后图片是否大于maxSize,大于继续压缩
        while (baos.toByteArray().length > maxSize) {
            // Trace: options moves 100, 90, down to 20 over nine JPEG passes; after the quality-20
            // pass it is 10, so the next oversize check breaks out and that last encoding is
            // returned.
            if (options == 10) break;
            // Clearing the stream makes toByteArray measure only the newest encoding instead of
            // all passes joined together.
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里以options的质量压缩，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        // When the first PNG already fits within maxSize, those PNG bytes are returned without any
        // JPEG pass.
        return baos.toByteArray();
    }
}
