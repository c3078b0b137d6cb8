/*
 * Bridges share and WeChat requests from Flutter to native code. onMessageBack reads the header
 * from the incoming JSON and picks a handler by the header's method name. Each handler parses the
 * same JSON into its own request type, then shares, jumps, checks a subscription or launches an
 * app, and answers through the channel's reply. Replies are JSON built from the request's header
 * plus a result, wrapped with Flutter's JSONUtil and posted to the main thread, so handlers whose
 * results arrive on other threads can still answer.
 */
package com.tencent.flutter_core.service.share;

import wxshare.WxTokenService;

import bratetec.AppContextHolder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import com.tencent.flutter_core.wx.FlutterWxAppJumpUtils;
import com.tencent.belnonor.module_core.service.ModuleServiceManager;
import com.tencent.wscl.wslib.platform.PackageUtils;

import io.flutter.plugin.common.BasicMessageChannel;

import app.util4.MainThread2;

public class SocialShareService implements IBaseService {
    private static final String TAG = "SocialShareService";

    @Override
    public void send(String jsonData) {

    }

    @Override
    public void onMessageBack(String jsonData, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        // A message whose header can't be read is dropped with no reply. A method name that
        // matches none of the branches below also gets no reply.
        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
        String method = headInfo.methodName;
        if (method.equals("customShare")) {
            handleCustom(jsonData, reply);
        } else if (method.equals("shareToWxMiniApp")) {
            handleShareToWechatApp(jsonData, reply);
        } else if (method.equals("jumpToThirdPartyApp")) {
            handleShareThirdApp(jsonData, reply);
        } else if (method.equals("sendSubscribeMsg")) {
            handleSendSubscribe(jsonData, reply);
        } else if (method.equals("checkSubscribe")) {
            handleCheckSubscribe(jsonData, reply);
        } else if (method.equals("launchApp")) {
            handleLaunchApp(jsonData, reply);
        }

    }

    private void handleCustom(String jsonData, final BasicMessageChannel.Reply<String> reply) {
        final CustomShareMethod customShareMethod = NativeJsonUtils.fromJson(jsonData, CustomShareMethod.class);
        Log.i(TAG, "customShareMethod: " + customShareMethod.toString());
        // File shares go straight to the token service with the current Flutter activity and the
        // file URLs. Every other content type goes through FlutterShareHandler, whose callback
        // maps its boolean outcome to success or failed.
        if (customShareMethod.contentType == SocialShareContentType.file.toInt()) { //share file
            ModuleServiceManager.getInstance().get(WxTokenService.class).shareFile(FlutterBoost.instance().currentActivity(), 5, customShareMethod.fileURLs);
            //share file不做callback
        } else {
            FlutterShareHandler.getInstance().share(customShareMethod, new FlutterShareHandler.SharaCallback() {
                @Override
                public void onSuccess(boolean success) {
                    // The header is parsed again from the captured JSON, so the reply carries the
                    // same header as the request.
                    ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
                    SocialShareResult result;
                    if (success) {
                        result = SocialShareResult.success;
                    } else {
                        result = SocialShareResult.failed;
                    }
                    replyShare(reply, headInfo, result);
                }
            });
        }
    }


    private void handleShareToWechatApp(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        ShareToWxMiniAppReqInfo shareToWxMiniAppReqInfo = NativeJsonUtils.fromJson(jsonData, ShareToWxMiniAppReqInfo.class);
        SocialShareResult result = SocialShareResult.success;
        boolean isWxInstalled = ModuleServiceManager.getInstance().get(WxTokenService.class).isWxInstalled();
        // When WeChat is not installed, the reply is uninstalled and nothing is shared.
        if (!isWxInstalled) {
            replyShare(reply, headInfo, SocialShareResult.uninstalled);
        } else {
            ModuleServiceManager.getInstance().get(WxTokenService.class).shareMiniApp(shareToWxMiniAppReqInfo.miniappName, shareToWxMiniAppReqInfo.sharePath, shareToWxMiniAppReqInfo.title, shareToWxMiniAppReqInfo.desc, shareToWxMiniAppReqInfo.webPageURL, shareToWxMiniAppReqInfo.imageURL, shareToWxMiniAppReqInfo.imageData, AppContextHolder.context);
            // Success is replied as soon as shareMiniApp returns, so this reply does not wait for
            // or reflect the share's own outcome.
            replyShare(reply, headInfo, result);
        }
        // The request is logged after the reply has been posted, on both branches.
        Log.i(TAG, "customShareMethod: " + shareToWxMiniAppReqInfo.toString());
    }


    /**
     * 分享第三方APP
     */
    private void handleShareThirdApp(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        SocialShareResult result = SocialShareResult.success;
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        JumpToThirdPartyAppReqInfo thirdAppInfo = NativeJsonUtils.fromJson(jsonData, JumpToThirdPartyAppReqInfo.class);
        boolean isWxInstalled = ModuleServiceManager.getInstance().get(WxTokenService.class).isWxInstalled();
        if (!isWxInstalled) {
            replyShare(reply, headInfo, SocialShareResult.uninstalled);
        } else {
            // Only the wxMiniApp share type is acted on. Any other type with Wx installed is
            // replied failed.
            if (thirdAppInfo.shareType == SocailShareType.wxMiniApp.toInt()) {
                // The jumpUrl must contain a "/". It is split at the first one, so "name/pages/a"
                // gives miniUserName "name" and path "pages/a". Without a "/", a failed reply is
                // sent.
                String jumpUrl = thirdAppInfo.jumpUrl; //格式：miniUserName/path
                if (jumpUrl.indexOf("/") < 0) {
                    replyShare(reply, headInfo, SocialShareResult.failed);
                    return;
                }
                String miniUserName = jumpUrl.substring(0, jumpUrl.indexOf("/"));
                String path = jumpUrl.substring((jumpUrl.indexOf("/") + 1));
                // Whatever SocialShareResult the jump utility passes to its callback is forwarded
                // unchanged as the reply.
                FlutterWxAppJumpUtils.jumpWxApp(miniUserName, path, new FlutterWxAppJumpUtils.SendCallback() {
                    @Override
                    public void onResult(SocialShareResult result) {
                        replyShare(reply, headInfo, result);
                    }
                });
            } else {
                replyShare(reply, headInfo, SocialShareResult.failed);
            }
        }
        Log.i(TAG, "customShareMethod: " + thirdAppInfo.toString());
    }


    /**
     * 关注公众号
     */
    private void handleSendSubscribe(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        SendSubscribeMsgReqInfo subscribeMsgReqInfo = NativeJsonUtils.fromJson(jsonData, SendSubscribeMsgReqInfo.class);
        // The request's content and jumpUrl fill followService's templateID and icon parameters in
        // that order. The reply is sent only when the follow callback fires.
        WxServiceModule.getInstance().followService(subscribeMsgReqInfo.scene, subscribeMsgReqInfo.title, subscribeMsgReqInfo.content, subscribeMsgReqInfo.jumpUrl, new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean ret) {
                // WeChat installation is checked when the follow result arrives, not before the
                // request, and is reported next to that result.
                boolean weChatInstall = ModuleServiceManager.getInstance().get(WxTokenService.class).isWxInstalled();
                SendSubscribeMsgResult subscribeMsgResult = new SendSubscribeMsgResult(weChatInstall, ret);
                String jsonBack = NativeJsonUtils.toJson(new SendSubscribeMsgResultMethod(headInfo, subscribeMsgResult));
                replyCommon(reply, jsonBack);
            }
        });
    }

    /**
     * 是否关注了公众号
     */
    private void handleCheckSubscribe(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        CheckSubscribeReqInfo checkSubscribeReqInfo = NativeJsonUtils.fromJson(jsonData, CheckSubscribeReqInfo.class);
        // WxServiceModule runs this query on a worker thread, so the callback fires off the main
        // thread and replyCommon moves the reply back. If no subscribe service is registered, the
        // callback never fires and Flutter gets no reply.
        WxServiceModule.getInstance().queryIsFollowService(new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean isFollow) {
                boolean weChatInstall = ModuleServiceManager.getInstance().get(WxTokenService.class).isWxInstalled();
                CheckSubscribeResult checkSubscribeResult = new CheckSubscribeResult(weChatInstall, isFollow);
                String jsonBack = NativeJsonUtils.toJson(new CheckSubscribeResultMethod(checkSubscribeResult, headInfo));
                replyCommon(reply, jsonBack);

            }
        });
    }

    /**
     * launch app
     */
    private void handleLaunchApp(final String jsonData, final BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(jsonData);
        LaunchAppReqInfo reqInfo = NativeJsonUtils.fromJson(jsonData, LaunchAppReqInfo.class);
        Context context = FlutterBoost.instance().currentActivity();
        context.getPackageManager();
        // The URL is opened as an ACTION_VIEW intent from the current Flutter activity. It is
        // started only if at least one activity resolves it; otherwise failed is replied without
        // any attempt.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqInfo.url));
        SocialShareResult result = null;
        if (!PackageUtils.queryActivities(context, intent, 0).isEmpty()) {
            context.startActivity(intent);
            result = SocialShareResult.success;
        } else {
            result = SocialShareResult.failed;
        }
        // Launch replies use their own LaunchAppMethod wrapper with SocialShareRespInfo, not the
        // CustomShareMethod shape that replyShare builds.
        String json = NativeJsonUtils.toJson(new LaunchAppMethod(headInfo, new SocialShareRespInfo(result.toInt())));
        replyCommon(reply, json);
    }

    /**
     * 将操作结果返回给flutter
     */
    private void replyShare(BasicMessageChannel.Reply<String> reply, ServiceHeadInfo headInfo, SocialShareResult result) {
        // Every share-style reply is shaped as a CustomShareMethod, whichever method was called,
        // carrying the request header and the result's integer code.
        final String encodeJson = (String) io.flutter.plugin.common.JSONUtil.wrap(NativeJsonUtils.toJson(new CustomShareMethod(headInfo, new ShareCallbackInfo(result.toInt()))));
        Log.i(TAG, "reply: " + encodeJson);
        // Posting to the main thread sends the reply there, whatever thread the share or jump
        // result arrived on.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    private void replyCommon(final BasicMessageChannel.Reply<String> reply, String json) {
        //encode json
        final String encodeJson = (String) io.flutter.plugin.common.JSONUtil.wrap(json);
        Log.i(TAG, "reply: " + encodeJson);
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // An IllegalStateException thrown by reply is printed and swallowed, so it does
                // not escape the posted runnable on the main thread.
                try {
                    reply.reply(encodeJson);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
