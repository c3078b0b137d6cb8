/*
 * Answers account requests that arrive over the message channel and pushes outgoing JSON through
 * GlobalChannel. onMessageBack parses the ServiceHeadInfo from the raw JSON and dispatches on its
 * methodName. Each handler parses the request again as CommonReqInfo and gathers data from the
 * account API, shared preferences or a WeChat token request. It then wraps that data with the
 * request's headInfo in a matching Method object, serializes it with NativeJsonUtils and
 * JSONUtil.wrap, and calls reply. The isLogin and token replies are posted to the main thread; the
 * other three reply on the thread that called onMessageBack.
 */
package com.tencent.flutter_core.service.account;

import MAccount.CreateWXAppTokenReq;
import MAccount.CreateWXAppTokenResp;

import wxtoken.WxTokenService;

import bratetec.AppContextHolder;

import prefs.SharedPrefsSettings;

import android.graphics.Bitmap;
import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter_core.channel.GlobalChannel;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;
import proxy.core.ServiceLocator;
import com.tencent.wscl.wslib.common.ByteArrayUtils;
import com.tencent.wscl.wslib.common.CommonStringUtils;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.StringCodec2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import account.AccountApiProvider;
import account.AccountInfoApi;

import jcerequest.EventBus;
import jcerequest.JceResponseCallback;

import app.util4.MainThread2;

public class AccountService implements IBaseService {

    public static final String TAG = "AccountService";

    @Override
    public void send(String json) {
        // Outgoing path used by AccountChangedUtils; the JSON goes to the shared GlobalChannel
        // rather than answering a request.
        GlobalChannel.getInstance().sendMessage(json);
    }

    @Override
    public void onMessageBack(String json, final BasicMessageChannel.Reply<String> reply) {
        final ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (headInfo != null) {
            Log.i(TAG, "headInfo: " + headInfo.toString());
        }
        // A null header, or a methodName that matches none of the five cases, gets no reply at
        // all.
        if (headInfo != null) {
            String methodName = headInfo.methodName;
            if (methodName.equals("getWupAccInfo")) {
                handleGetWupAccount(json, reply);
            } else if (methodName.equals("getAccountInfo")) {
                handleGetAccount(json, reply);
            } else if (methodName.equals("isLogin")) {
                handleIsLogin(json, reply);
            } else if (methodName.equals("getWeChatToken")) {
                handleGetWechatToken(json, reply);
            } else if (methodName.equals("getShareSpaceOfflineNotice")) {
                handleGetOfflineNotice(json, reply);
            }
        }
    }

    private void handleGetOfflineNotice(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetOfflineNotice json: " + json);
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);

        // Missing settings fall back to a disabled switch, an interval of 7 and empty strings for
        // the URLs and texts.
        boolean enable = SharedPrefsSettings.getInstance().getBoolean(
                "CLOUD_REFUND_SWITCH_OPEN", false);
        int tipTimeInterval = SharedPrefsSettings.getInstance().getInt(
                "CLOUD_REFUND_TIP_TIME_INTERVAL", 7);
        String url = SharedPrefsSettings.getInstance().getString(
                "CLOUD_REFUND_TIP_REFUND_URL", "");

        String tipTitle = SharedPrefsSettings.getInstance().getString(
                "CLOUD_REFUND_TIP_TITLE", "");
        String tipContent = SharedPrefsSettings.getInstance().getString(
                "CLOUD_REFUND_TIP_CONTENT", "");
        String downloadUrl = SharedPrefsSettings.getInstance().getString(
                "CLOUD_REFUND_DOWNLOAD_INTRODUCE_URL", "");
        String highLightWord = SharedPrefsSettings.getInstance().getString(
                "CLOUD_REFUND_HIGH_LIGHT_WORD", "");
        // replaceAll turns each two-character backslash-n sequence in the stored content into a
        // real newline, so stored text a\nb becomes two lines.
        OfflineNotice offlineNotice = new OfflineNotice(enable, tipTimeInterval,
                url, tipTitle, tipContent.replaceAll("\\\\n", "\n"), downloadUrl, highLightWord);
        final GetOfflineNoticeInfoMethod method = new GetOfflineNoticeInfoMethod
                (commonReqInfo.headInfo, new GetShareSpaceOfflineNoticeRespInfo(offlineNotice));
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        Log.i(TAG, "handleGetOfflineNotice encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    /**
     * Requests a WeChat app token for the current account, sending its proto user info, avatar
     * bytes and nickname through EventBus; the reply comes later from the callback via replyToken.
     */
    private void handleGetWechatToken(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetWechatToken json: " + json);
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);
        CreateWXAppTokenReq createWXAppTokenReq = new CreateWXAppTokenReq();
        createWXAppTokenReq.userInfo = AccountApiProvider.getAccount().toProto();

        Bitmap avatarBitmap = BitmapUtils.getAvatarBitmap(AppContextHolder.context,
                AccountApiProvider.getAccount().getAccount());

        createWXAppTokenReq.avatar_data = BitmapUtils.bitmapToBytes(AppContextHolder.context,
                avatarBitmap);

        createWXAppTokenReq.nickname = AccountApiProvider.getAccount().getNickname();

        EventBus.getInstance().send(ServiceLocator.getInstance().get(WxTokenService.class).getTokenApi(),
                createWXAppTokenReq, new CreateWXAppTokenResp(), new JceResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode,
                                         PrileLia response) {
                        Log.i(TAG, "getWxAppToken " + " seqNo: " + seqNo + "cmdId: " + cmdId +
                                        "retCode: " + retCode + "dataRetCode: " + dataRetCode);
                        // Each failure path, whether a non-zero transport retCode, a null response
                        // or a non-zero retCode in the body, replies with an empty token, so every
                        // outcome sends exactly one reply.
                        if (retCode != 0) {
                            replyToken(commonReqInfo, reply, "");
                            return;
                        }
                        if (null == response) {
                            replyToken(commonReqInfo, reply, "");
                            return;
                        }
                        CreateWXAppTokenResp createWXAppTokenResp = (CreateWXAppTokenResp) response;

                        if (createWXAppTokenResp.retCode == 0) {
                            String tokenRes = null;
                            try {
                                // URL-encodes the token as UTF-8, so a token a b+c is sent as
                                // a+b%2Bc; tokenRes stays null if encoding throws.
                                tokenRes = URLEncoder.encode(createWXAppTokenResp.token, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            replyToken(commonReqInfo, reply, tokenRes);
                        } else {
                            replyToken(commonReqInfo, reply, "");
                        }
                    }
                });
    }

    /**
     * Posts to the main thread, so the reply is issued there whatever thread runs onFinish.
     */
    private void replyToken(final CommonReqInfo commonReqInfo,
                            final BasicMessageChannel.Reply<String> reply, final String token) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                GetWeChatTokenMethod getShareAccountMethod = new GetWeChatTokenMethod(commonReqInfo.headInfo,
                        new GetWeChatTokenRespInfo(token));
                final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(getShareAccountMethod));
                // The reply carries the token, so it is not logged
                Log.i(TAG, "handleGetWechatToken reply sent");
                reply.reply(encodeJson);
            }

        });
    }

    /**
     * Serializes the current account's proto to bytes and converts them with
     * ByteArrayUtils.toList, so the JSON carries the buffer as a list of numbers.
     */
    private void handleGetWupAccount(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetWupAccount json: " + json);
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);
        List<Integer> ints = ByteArrayUtils.toList(AccountApiProvider.getAccount().
                toProto().toByteArray());
        final GetWupAccountMethod method = new GetWupAccountMethod(commonReqInfo.headInfo,
                new GetWupAccInfoRespInfo(ints));
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        Log.i(TAG, "handleGetWupAccount encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    private void handleGetAccount(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetAccount json: " + json);
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);

        AccountInfoApi userAccount = AccountApiProvider.getAccount();
        String currentAccount = userAccount.getAccount();
        String nickName = userAccount.getNickname();
        String openId = userAccount.getOpenId();
        // unionId comes from shared preferences rather than the account API, and is passed through
        // CommonStringUtils.convert first and StringCodec2.decode second.
        String unionId = CommonStringUtils.convert(SharedPrefsSettings.getInstance().
                getString("k_g_l_q_u_i", ""));
        unionId = StringCodec2.decode(unionId);
        String avatarURL = userAccount.getAvatarUrl();
        // Sends the AccountType code, not the raw type from the account API.
        int accountType = wrapAccountType(userAccount.getAccountType());

        final AccountInfo accountInfo = new AccountInfo(currentAccount, nickName, openId,
                unionId, avatarURL, accountType);
        final GetAccountInfoMethod method = new GetAccountInfoMethod(commonReqInfo.headInfo,
                new GetAccountInfoRespInfo(accountInfo));
        final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(method));
        Log.i(TAG, "handleGetAccount encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    /**
     * Unlike the other handlers, this one logs only the reply and not the request JSON.
     */
    private void handleIsLogin(String json, final BasicMessageChannel.Reply<String> reply) {
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);

        AccountInfoApi userAccount = AccountApiProvider.getAccount();
        boolean isLogin = userAccount.isLogined();
        handleLoginReply(isLogin, commonReqInfo.headInfo, reply);
    }

    /**
     * Posted to the main thread like replyToken; isLogin and headInfo are fixed when the request
     * is handled, not when the post runs.
     */
    private void handleLoginReply(final boolean isLogin, final ServiceHeadInfo headInfo,
                                  final BasicMessageChannel.Reply<String> reply) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                IsLoginMethod isLoginMethod = new IsLoginMethod(headInfo,
                        new IsLoginRespInfo(isLogin));
                final String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(isLoginMethod));
                Log.i(TAG, "handleIsLogin encodeJson: " + encodeJson);
                reply.reply(encodeJson);
            }
        });

    }

    /**
     * Maps 10 to qq (1), 7 to wechat (2) and 2 to mobile (3); any other value, such as 0, becomes
     * none (0). For example, a type of 7 returns 2.
     */
    private int wrapAccountType(int accountType) {
        if (accountType == 10) {
            return AccountType.qq.toInt();
        } else if (accountType == 7) {
            return AccountType.wechat.toInt();
        } else if (accountType == 2) {
            return AccountType.mobile.toInt();
        }
        return AccountType.none.toInt();
    }
}
