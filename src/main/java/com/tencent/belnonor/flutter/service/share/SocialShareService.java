/*
 * Answers share and subscribe messages that Flutter sends over a BasicMessageChannel.
 * onMessageBack reads methodName from the head info and passes the raw JSON to one handler. That
 * handler decodes its own request class from the same JSON and keeps the head info so the reply
 * can carry it back. Handlers act through the WeChat helpers, the share dialog,
 * FlutterShareHandler, WxServiceModule or an ACTION_VIEW intent. Replies leave through replyShare,
 * which wraps a ShareResultCode in a CustomShareMethod, or through replyCommon, which takes
 * finished JSON; both post reply.reply to the main thread because some results, such as the
 * subscribe check, arrive on a background thread.
 */
package com.tencent.belnonor.flutter.service.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.belnonor.file.ui.local.ShareResultCode;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;
import com.tencent.belnonor.flutter.wx.FlutterWxAppJumpUtils;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.List;

import app.util4.MainThread2;

import app.share.ShareDialogHelper;

import app.AppContext;

public class SocialShareService implements IBaseService {
    private static final String TAG = "SocialShareService";

    public SocialShareService() {

    }

    /**
     * Empty: this service only answers messages that arrive through onMessageBack.
     */
    @Override
    public void send(String json) {

    }

    /**
     * 处理分享相关逻辑
     */
    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        // When getHeadInfo returns null the message is dropped without any reply, and an unknown
        // methodName is dropped the same way. methodName must be non-null once head info exists,
        // since equals is called on it.
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (null != headInfo) {
            Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            if (methodName.equals("customShare")) {
                handleCustom(json, reply);
            } else if (methodName.equals("shareToWxMiniApp")) {
                handleShareToWechatApp(json, reply);
            } else if (methodName.equals("jumpToThirdPartyApp")) {
                handleShareThirdApp(json, reply);
            } else if (methodName.equals("sendSubscribeMsg")) {
                handleSendSubscribe(json, reply);
            } else if (methodName.equals("checkSubscribe")) {
                handleCheckSubscribe(json, reply);
            } else if (methodName.equals("launchApp")) {//启动其他应用
                handleLaunchApp(json,reply);
            }
        }
    }


    private void handleCustom(String json, BasicMessageChannel.Reply<String> reply) {

        CustomShareMethod customShareMethod = NativeJsonUtils.fromJson(json, CustomShareMethod.class);
        Log.i(TAG, "customShareMethod: " + customShareMethod.toString());
        // Only the file content type opens the share dialog with fileURLs, and that path sends no
        // reply on the channel; every other content type goes through FlutterShareHandler and
        // replies once its callback fires.
        if (customShareMethod.contentType == SocialShareContentType.file.toInt()) {
            //分享文件
            ShareDialogHelper.getInstance().shareFilePaths(FlutterBoost.instance().currentActivity(), 5,customShareMethod.fileURLs);
        } else {

            FlutterShareHandler.getInstance().share(customShareMethod, new FlutterShareHandler.SharaCallback() {
                @Override
                public void onSuccess(boolean isSuccess) {
                    // The head info is parsed again from the captured json, so the reply carries
                    // the same head as the request; isSuccess false maps to failed.
                    ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
                    replyShare(reply, headInfo, isSuccess ? ShareResultCode.success : ShareResultCode.failed);
                }
            });

        }
    }

    private void handleShareToWechatApp(String json, BasicMessageChannel.Reply<String> reply) {
        // Both objects are parsed before the install check, so the head info is also available for
        // the uninstalled reply.
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        ShareToWxMiniAppReqInfo shareToWxMiniAppReqInfo = NativeJsonUtils.fromJson(json, ShareToWxMiniAppReqInfo.class);
        ShareResultCode shareResultCode = ShareResultCode.success;
        // Without WeChat installed the reply is uninstalled and nothing is shared. With it,
        // success is replied as soon as shareMiniProgram returns, since that call takes no
        // callback to wait for.
        if (!WechatMiniProgramJump.isWxAppInstalled()) {
            replyShare(reply, headInfo, ShareResultCode.uninstalled);
        } else {
            WechatMiniProgramJump.shareMiniProgram(shareToWxMiniAppReqInfo.miniappName,
                    shareToWxMiniAppReqInfo.sharePath,
                    shareToWxMiniAppReqInfo.title,
                    shareToWxMiniAppReqInfo.desc,
                    shareToWxMiniAppReqInfo.webPageURL,
                    shareToWxMiniAppReqInfo.imageURL,
                    shareToWxMiniAppReqInfo.imageData,
                    AppContext.context);
            replyShare(reply, headInfo, shareResultCode);
        }
        // Logged after the reply on both paths, so the request object must be non-null here.
        Log.i(TAG, "customShareMethod: " + shareToWxMiniAppReqInfo.toString());
    }


    /**
     * Only the wxMiniApp share type is handled. With WeChat installed, any other type gets a
     * failed reply.
     */
    private void handleShareThirdApp(String json, BasicMessageChannel.Reply<String> reply) {
        ShareResultCode shareResultCode = ShareResultCode.success;
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        JumpToThirdPartyAppReqInfo reqInfo = NativeJsonUtils.fromJson(json, JumpToThirdPartyAppReqInfo.class);
        if (!WechatMiniProgramJump.isWxAppInstalled()) {
            replyShare(reply, headInfo, ShareResultCode.uninstalled);
        } else {
            if (reqInfo.shareType == SocailShareType.wxMiniApp.toInt()) {
                String jumpUrl = reqInfo.jumpUrl;
                //取微信appId
                int indexSlash = jumpUrl.indexOf("/");
                // A jumpUrl with no slash replies failed and returns early, which also skips the
                // log at the end.
                if (indexSlash < 0) {
                    replyShare(reply, headInfo, ShareResultCode.failed);
                    return;
                }
                // The URL is split at its first slash: for "appid123/pages/home?x=1" the app id is
                // "appid123" and the uri is "pages/home?x=1"; a leading slash leaves the app id
                // empty.
                String WXAppId = jumpUrl.substring(0, indexSlash);
                //取原生uri
                String uri = jumpUrl.substring(indexSlash + 1);
                // The reply is sent only from jumpWxApp's callback, passing on whatever
                // ShareResultCode it reports.
                FlutterWxAppJumpUtils.jumpWxApp(WXAppId, uri, new FlutterWxAppJumpUtils.SendCallback() {
                    @Override
                    public void onResult(ShareResultCode shareResultCode) {
                        replyShare(reply, headInfo, shareResultCode);
                    }
                });
            } else {
                replyShare(reply, headInfo, ShareResultCode.failed);
            }
        }

        Log.i(TAG, "customShareMethod: " + reqInfo.toString());

    }


    /**
     * 处理订阅服务相关逻辑
     *
     * @param json
     */

    private void handleSendSubscribe(String json, BasicMessageChannel.Reply<String> reply) {

        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        final SendSubscribeMsgReqInfo subscribeMsgReqInfo = NativeJsonUtils.fromJson(json, SendSubscribeMsgReqInfo.class);
        // The reply is built inside the follow callback, which WxServiceModule runs on the main
        // thread; WeChat's install state is read at that point and returned beside the follow
        // result.
        WxServiceModule.getInstance().followService(subscribeMsgReqInfo.scene, subscribeMsgReqInfo.title, subscribeMsgReqInfo.content, subscribeMsgReqInfo.jumpUrl, new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean result) {
                boolean isWxAppInstalled = WechatMiniProgramJump.isWxAppInstalled();
                SendSubscribeMsgResult sendSubscribeMsgResult = new SendSubscribeMsgResult(isWxAppInstalled, result);
                SendSubscribeMsgResultMethod resultMethod = new SendSubscribeMsgResultMethod(headInfo, sendSubscribeMsgResult);
                String jsonBack = NativeJsonUtils.toJson(resultMethod);
                replyCommon(reply, jsonBack);
            }
        });
    }

    private void handleCheckSubscribe(String json, BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        CheckSubscribeReqInfo checkSubscribeReqInfo = NativeJsonUtils.fromJson(json, CheckSubscribeReqInfo.class);
        // This callback runs on a background thread and is never called when no LorraNix service
        // is registered, in which case Flutter gets no reply.
        WxServiceModule.getInstance().queryIsFollowService(new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean result) {
                boolean isWxAppInstalled = WechatMiniProgramJump.isWxAppInstalled();
                CheckSubscribeResult checkSubscribeResult = new CheckSubscribeResult(isWxAppInstalled, result);
                CheckSubscribeResultMethod resultMethod = new CheckSubscribeResultMethod(checkSubscribeResult, headInfo);
                String resultJson = NativeJsonUtils.toJson(resultMethod);
                replyCommon(reply, resultJson);
            }
        });
    }

    private void handleLaunchApp(String json,BasicMessageChannel.Reply<String> reply){
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        LaunchAppReqInfo launchAppReqInfo = NativeJsonUtils.fromJson(json, LaunchAppReqInfo.class);
        Context context = FlutterBoost.instance().currentActivity();
        context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(launchAppReqInfo.url));
        // The intent is started only when at least one activity resolves it; an empty result
        // leaves the code at failed and launches nothing. The current FlutterBoost activity serves
        // as the context for both the query and the launch.
        List<ResolveInfo> infos= PackageQueryUtil.queryIntentActivities(context, intent, 0);
        ShareResultCode shareResultCode = ShareResultCode.failed;
        if (!infos.isEmpty()) {
            context.startActivity(intent);
            shareResultCode = ShareResultCode.success;
        }

        // The launch result travels in a SocialShareRespInfo inside LaunchAppMethod, not in the
        // CustomShareMethod envelope that replyShare uses.
        SocialShareRespInfo callbackInfo = new SocialShareRespInfo(shareResultCode.toInt());
        LaunchAppMethod launchAppMethod = new LaunchAppMethod(headInfo, callbackInfo);
        String resultJson = NativeJsonUtils.toJson(launchAppMethod);
        replyCommon(reply, resultJson);
    }

    private void replyShare(BasicMessageChannel.Reply<String> reply, ServiceHeadInfo headInfo, ShareResultCode shareResultCode) {
        // Every share-style reply, whichever method was called, uses CustomShareMethod as its
        // envelope, so Flutter reads one shape for all of them.
        ShareCallbackInfo callbackInfo = new ShareCallbackInfo(shareResultCode.toInt());
        CustomShareMethod customShareMethod = new CustomShareMethod(headInfo, callbackInfo);
        String jsonBack = NativeJsonUtils.toJson(customShareMethod);
        // The cast assumes JSONUtil.wrap returns a String for String input.
        final String encodeJson = (String) JSONUtil.wrap(jsonBack);
        Log.i(TAG, "reply: " + encodeJson);
        // Posted to the main thread so the reply is sent there whichever thread called replyShare.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });

    }

    /**
     * 处理通用回调
     */
    private void replyCommon(BasicMessageChannel.Reply<String> reply, String jsonBack) {
        final String encodeJson = (String) JSONUtil.wrap(jsonBack);
        Log.i(TAG, "reply: " + encodeJson);
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An IllegalStateException from reply.reply is caught and printed so it does not
                // escape the main-thread runnable.
                try {
                    reply.reply(encodeJson);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
