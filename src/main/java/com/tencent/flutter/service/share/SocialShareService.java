/*
 * Dispatches share-related calls that arrive from Flutter over a BasicMessageChannel.
 * onMessageBack reads the head info, picks a handler by its methodName, and each handler parses
 * the same message again into its own request type. Handlers either act directly, through
 * WxMiniAppHelper, FlutterShareHandler, FileShareHelper or an ACTION_VIEW intent, or call
 * WxServiceModule, whose callbacks can come back on another thread. Each reply is JSON that
 * carries the original head info so the Dart side can match it to its call, and it is posted
 * through MainThread2 before Reply.reply runs.
 */
package com.tencent.flutter.service.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.router.FlutterWxModule;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;
import com.tencent.belnonor.file.ui.local.ShareResultCode;
import com.tencent.belnonor.file.ui.local.WxMiniAppHelper;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.List;

import app.util4.MainThread2;

import fileshare.FileShareHelper;

import bratetec.AppContextHolder;

public class SocialShareService implements IBaseService {

    private static final String TAG = "SocialShareService";

    @Override
    public void send(String message) {

    }

    @Override
    public void onMessageBack(String message, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        // A null head info returns without calling reply, so the Dart caller gets no answer for
        // that message.
        if (headInfo == null)
            return;
        Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
        String methodName = headInfo.methodName;
        // These strings must match what the Dart side sends; a name that matches no branch falls
        // through and no reply is sent.
        if (methodName.equals("customShare")) {
            handleCustom(message, reply);
        } else if (methodName.equals("shareToWxMiniApp")) {
            handleShareToWechatApp(message, reply);
        } else if (methodName.equals("jumpToThirdPartyApp")) {
            handleShareThirdApp(message, reply);
        } else if (methodName.equals("sendSubscribeMsg")) {
            handleSendSubscribe(message, reply);
        } else if (methodName.equals("checkSubscribe")) {
            handleCheckSubscribe(message, reply);
        } else if (methodName.equals("launchApp")) {
            handleLaunchApp(message, reply);
        }
    }

    private void handleCustom(String message, BasicMessageChannel.Reply<String> reply) {
        CustomShareMethod customShareMethod = (CustomShareMethod) NativeJsonUtils.fromJson(message, CustomShareMethod.class);
        Log.i(TAG, "customShareMethod: " + customShareMethod.toString());
        // File content skips FlutterShareHandler: fileURLs go to FileShareHelper with the current
        // activity, and this branch sends nothing back on the channel.
        if (customShareMethod.contentType == SocialShareContentType.file.toInt()) {
            FileShareHelper.getInstance().share(FlutterBoost.instance().currentActivity(), 5, customShareMethod.fileURLs);
        } else {
            // Any other contentType is shared through FlutterShareHandler, and the reply waits for
            // its callback, which maps true to success and false to failed.
            FlutterShareHandler.getInstance().share(customShareMethod, new FlutterShareHandler.SharaCallback() {
                @Override
                public void onSuccess(boolean success) {
                    // The head info is parsed again from the captured message because the outer
                    // method never kept one.
                    ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
                    ShareResultCode shareResultCode = success ? ShareResultCode.success : ShareResultCode.failed;
                    replyShare(reply, headInfo, shareResultCode);
                }
            });
        }

    }

    /**
     * Replies uninstalled without sharing when the install check fails; otherwise it replies
     * success as soon as shareMiniProgram returns, and no result from that call is read.
     */
    private void handleShareToWechatApp(String message, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        ShareToWxMiniAppReqInfo reqInfo = (ShareToWxMiniAppReqInfo) NativeJsonUtils.fromJson(message, ShareToWxMiniAppReqInfo.class);
        ShareResultCode shareResultCode = ShareResultCode.success;
        boolean installed = WxMiniAppHelper.isWxInstalled();
        if (!installed) {
            shareResultCode = ShareResultCode.uninstalled;
            replyShare(reply, headInfo, shareResultCode);
        } else {
            WxMiniAppHelper.shareMiniProgram(reqInfo.miniappName, reqInfo.sharePath, reqInfo.title, reqInfo.desc,
                    reqInfo.webPageURL, reqInfo.imageURL, reqInfo.imageData, AppContextHolder.context);
            replyShare(reply, headInfo, shareResultCode);
        }

        Log.i(TAG, "customShareMethod: " + reqInfo.toString());
    }

    /**
     * Has three outcomes: uninstalled when the install check fails, a reply from jumpWxApp's
     * callback when shareType is wxMiniApp, and failed for any other shareType.
     */
    private void handleShareThirdApp(String message, BasicMessageChannel.Reply<String> reply) {
        ShareResultCode shareResultCode = ShareResultCode.success;
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        JumpToThirdPartyAppReqInfo reqInfo = (JumpToThirdPartyAppReqInfo) NativeJsonUtils.fromJson(message, JumpToThirdPartyAppReqInfo.class);
        boolean installed = WxMiniAppHelper.isWxInstalled();
        if (!installed) {
            shareResultCode = ShareResultCode.uninstalled;
            replyShare(reply, headInfo, shareResultCode);
        } else if (reqInfo.shareType == SocailShareType.wxMiniApp.toInt()) {
            String jumpUrl = reqInfo.jumpUrl;
            // jumpUrl is split at its first "/". For example, "appName/pages/index?id=1" gives
            // miniAppName "appName" and sharePath "pages/index?id=1". A jumpUrl with no "/" gets a
            // failed reply.
            int splitIndex = jumpUrl.indexOf("/");
            if (splitIndex < 0) {
                replyShare(reply, headInfo, ShareResultCode.failed);
                // Returning here also skips the log at the end of the method.
                return;
            }
            String miniAppName = jumpUrl.substring(0, splitIndex);
            String sharePath = jumpUrl.substring(splitIndex + 1);
            // The reply is deferred until jumpWxApp's callback supplies the ShareResultCode.
            FlutterWxModule.jumpWxApp(miniAppName, sharePath, new FlutterWxModule.SendCallback() {
                @Override
                public void onResult(ShareResultCode shareResultCode) {
                    replyShare(reply, headInfo, shareResultCode);
                }
            });
        } else {
            replyShare(reply, headInfo, ShareResultCode.failed);
        }
        Log.i(TAG, "customShareMethod: " + reqInfo.toString());
    }

    /**
     * The install state is read when the follow callback fires, not when the request starts, and
     * it goes back with the follow result in a SendSubscribeMsgResult.
     */
    private void handleSendSubscribe(String message, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        SendSubscribeMsgReqInfo reqInfo = (SendSubscribeMsgReqInfo) NativeJsonUtils.fromJson(message, SendSubscribeMsgReqInfo.class);
        WxServiceModule.getInstance().followService(reqInfo.scene, reqInfo.title, reqInfo.content, reqInfo.jumpUrl, new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean result) {
                boolean isInstall = WxMiniAppHelper.isWxInstalled();
                SendSubscribeMsgResult msgResult = new SendSubscribeMsgResult(isInstall, result);
                String backMessage = NativeJsonUtils.toJson(new SendSubscribeMsgResultMethod(headInfo, msgResult));
                replyCommon(reply, backMessage);
            }
        });
    }

    /**
     * queryIsFollowService calls back on a background thread, and replyCommon moves the reply off
     * that thread; if the callback never fires, no reply is sent.
     */
    private void handleCheckSubscribe(String message, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        CheckSubscribeReqInfo reqInfo = (CheckSubscribeReqInfo) NativeJsonUtils.fromJson(message, CheckSubscribeReqInfo.class);
        WxServiceModule.getInstance().queryIsFollowService(new WxServiceModule.FollowCallback() {
            @Override
            public void onResult(boolean result) {
                boolean isInstall = WxMiniAppHelper.isWxInstalled();
                CheckSubscribeResult checkSubscribeResult = new CheckSubscribeResult(isInstall, result);
                String backMessage = NativeJsonUtils.toJson(new CheckSubscribeResultMethod(checkSubscribeResult, headInfo));
                replyCommon(reply, backMessage);
            }
        });
    }

    /**
     * Starts the ACTION_VIEW intent for reqInfo.url only if some activity resolves it. For
     * example, a url whose scheme no installed app handles gives an empty list, so nothing is
     * started and failed is sent.
     */
    private void handleLaunchApp(String message, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(message);
        LaunchAppReqInfo reqInfo = (LaunchAppReqInfo) NativeJsonUtils.fromJson(message, LaunchAppReqInfo.class);

        Context context = FlutterBoost.instance().currentActivity();
        PackageManager manager = context.getPackageManager();
        Uri uri = Uri.parse(reqInfo.url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        ShareResultCode shareResultCode = ShareResultCode.failed;
        if (!list.isEmpty()) {
            context.startActivity(intent);
            shareResultCode = ShareResultCode.success;
        }

        // Goes through replyCommon, so the payload is a LaunchAppMethod rather than the
        // CustomShareMethod shape that replyShare builds.
        replyCommon(reply, NativeJsonUtils.toJson(new LaunchAppMethod(headInfo, new SocialShareRespInfo(shareResultCode.toInt()))));
    }

    /**
     * Builds the reply shape shared by the custom, mini-app and third-party handlers: a
     * CustomShareMethod holding the head info and the numeric result code, whichever method was
     * called.
     */
    private void replyShare(final BasicMessageChannel.Reply<String> reply, ServiceHeadInfo headInfo, ShareResultCode shareResultCode) {
        final String message = NativeJsonUtils.toJson(new CustomShareMethod(headInfo, new ShareCallbackInfo(shareResultCode.toInt())));
        // JSONUtil.wrap returns a String argument unchanged, so the cast holds for the JSON text.
        final String encodeMessage = (String) JSONUtil.wrap(message);
        Log.i(TAG, "reply: " + encodeMessage);
        // Posting through MainThread2 lets this be called from any callback thread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeMessage);
            }
        });
    }

    /**
     * Takes JSON already built by the subscribe and launch handlers. An IllegalStateException
     * thrown by reply inside the posted runnable is printed instead of escaping it.
     */
    private void replyCommon(final BasicMessageChannel.Reply<String> reply, final String message) {
        final String encodeMessage = (String) JSONUtil.wrap(message);
        Log.i(TAG, "reply: " + encodeMessage);
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reply.reply(encodeMessage);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
