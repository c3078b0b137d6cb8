/*
 * Answers Flutter's account queries and can push messages to Flutter. onMessageBack reads the
 * header from the incoming JSON and dispatches on its methodName to one of four handlers;
 * unmatched names and an unreadable header are ignored. Each handler parses the JSON into
 * CommonReqInfo only to recover the header. It then gathers data from AccountInfoProvider and
 * related holders, wraps the header and the body in a Method envelope, and replies with the JSON
 * text. getWupAccInfo and getAccountInfo reply within the call, while isLogin and getWeChatToken
 * reply from a Runnable handed to MainThread2.post, the token only after the network callback.
 */
package com.tencent.flutter.service.account;

import android.graphics.Bitmap;
import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.flutter.channel.GlobalChannel;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.ByteCodec;
import com.tencent.wscl.wslib.platform.GuideCallbackHolder;

import wechattoken.WeChatTokenRequest;
import wechattoken.WeChatTokenResponse;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import accountinfo.AccountDetails;
import accountinfo.AccountInfoProvider;

import bratetec.AppContextHolder;

import byteconvert.ByteArrayConverter;

import jcerequest.JceCallback;
import jcerequest.JceRequestDispatcher;

import app.util4.MainThread2;

import preference.PreferenceHolder;

import valuecodec.ValueDecoder;

public class AccountService implements IBaseService {

    public static final String TAG = "AccountService";

    /**
     * Forwards the JSON string unchanged to Flutter through the shared GlobalChannel instance.
     */
    @Override
    public void send(String json) {
        GlobalChannel.getInstance().sendMessage(json);
    }

    /**
     * The header is logged before dispatch. When getHeadInfo returns null, no handler runs and
     * reply is never called.
     */
    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (null != headInfo) {
            Log.i(TAG, "headInfo: " + headInfo.toString());

            // Matching is exact and case-sensitive, with one name per handler.
            String methodName = headInfo.methodName;
            if (methodName.equals("getWupAccInfo")) {
                handleGetWupAccount(json, reply);
            } else if (methodName.equals("getAccountInfo")) {
                handleGetAccount(json, reply);
            } else if (methodName.equals("isLogin")) {
                handleIsLogin(json, reply);
            } else if (methodName.equals("getWeChatToken")) {
                handleGetWechatToken(json, reply);
            }
        }
    }

    /**
     * Builds a WeChatTokenRequest from the provider's wup account, the nickname and an avatar made
     * from the current account. It sends the request through JceRequestDispatcher and answers
     * Flutter from the callback, and each failure branch replies with an empty token.
     */
    private void handleGetWechatToken(String json, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetWechatToken json: " + json);

        // Declared final so the anonymous callback can capture it; its header is echoed in the
        // reply.
        final CommonReqInfo commonReqInfo = (CommonReqInfo) NativeJsonUtils.fromJson(json,
            CommonReqInfo.class);

        WeChatTokenRequest request = new WeChatTokenRequest();
        request.account = AccountInfoProvider.getInstance().getWupAccount();
        // GuideCallbackHolder renders a bitmap from the current account string, and toBytes turns
        // that bitmap into the avatar byte payload.
        Bitmap bitmap = GuideCallbackHolder.createBitmap(AppContextHolder.context,
            AccountInfoProvider.getInstance().getCurrentAccount());
        request.avatar = GuideCallbackHolder.toBytes(AppContextHolder.context, bitmap);
        request.nickName = AccountInfoProvider.getInstance().getNickName();

        // 7209: 请求微信 token 的命令字
        JceRequestDispatcher.getInstance()
            .sendRequest(7209, request, new WeChatTokenResponse(),
                new JceCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode,
                        PrileLia response) {
                        Log.i(TAG, "getWxAppToken " + " seqNo: " + seqNo + "cmdId: " + cmdId
                            + "retCode: " + retCode + "dataRetCode: " + dataRetCode);

                        // The checks run in order: first the transport retCode, then a null
                        // response, then the server retCode inside the response. A real token is
                        // sent only when all three pass.
                        if (retCode != 0) {
                            replyToken(commonReqInfo, reply, "");
                            return;
                        }

                        if (null == response) {
                            replyToken(commonReqInfo, reply, "");
                            return;
                        }

                        // Cast to the type whose instance was passed to sendRequest.
                        WeChatTokenResponse weChatTokenResponse = (WeChatTokenResponse) response;
                        if (weChatTokenResponse.retCode == 0) {
                            String token = null;
                            try {
                                // URL-encoding as UTF-8 turns, for example, a+b/c= into
                                // a%2Bb%2Fc%3D before it reaches Flutter.
                                token = URLEncoder.encode(weChatTokenResponse.token, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            replyToken(commonReqInfo, reply, token);
                        } else {
                            replyToken(commonReqInfo, reply, "");
                        }
                    }
                });
    }

    /**
     * Despite its name, json is the token string placed in GetWeChatTokenRespInfo. The envelope is
     * built and sent only when the Runnable given to MainThread2.post runs, not within this call.
     */
    private void replyToken(final CommonReqInfo commonReqInfo,
        final BasicMessageChannel.Reply<String> reply, final String json) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {

                GetWeChatTokenMethod resultIsLogin = new GetWeChatTokenMethod(commonReqInfo.headInfo,
                    new GetWeChatTokenRespInfo(json));
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(resultIsLogin));
                // 回包里带有 token，不写进日志
                Log.i(TAG, "handleGetWechatToken reply sent");
                reply.reply(encodeJson);

            }
        });
    }

    /**
     * Serializes the provider's wup account with toByteArray, converts the bytes to an Integer
     * list through ByteArrayConverter, and replies before returning.
     */
    private void handleGetWupAccount(String json, BasicMessageChannel.Reply<String> reply) {

        Log.i(TAG, "handleGetWupAccount json: " + json);

        CommonReqInfo commonReqInfo = (CommonReqInfo) NativeJsonUtils.fromJson(json,
            CommonReqInfo.class);

        List<Integer> byteList = ByteArrayConverter.convert(
            AccountInfoProvider.getInstance().getWupAccount().toByteArray());

        GetWupAccountMethod resultWup = new GetWupAccountMethod(commonReqInfo.headInfo,
            new GetWupAccInfoRespInfo(byteList));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(resultWup));

        Log.i(TAG, "handleGetWupAccount encodeJson: " + encodeJson);

        reply.reply(encodeJson);
    }

    /**
     * Gathers the current account, nickname, openId and avatar URL from AccountInfoProvider, maps
     * the raw account type through wrapAccountType, and replies before returning.
     */
    private void handleGetAccount(String json, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetAccount json: " + json);

        CommonReqInfo commonReqInfo = (CommonReqInfo) NativeJsonUtils.fromJson(json,
            CommonReqInfo.class);

        AccountDetails accountDetails = AccountInfoProvider.getInstance();
        String current = accountDetails.getCurrentAccount();
        String nickName = accountDetails.getNickName();
        String openId = accountDetails.getOpenId();
        // unionId comes from preferences rather than from AccountDetails: the stored string passes
        // through ValueDecoder.decode and then ByteCodec.toText.
        String unionId = ByteCodec.toText(ValueDecoder.decode(
            PreferenceHolder.getInstance().getData("k_g_l_q_u_i", "")));
        String avatarURL = accountDetails.getAvatarUrl();
        AccountInfo accountInfo = new AccountInfo(current, nickName, openId, unionId, avatarURL,
            wrapAccountType(accountDetails.getAccountType()));

        GetAccountInfoMethod resultAccount = new GetAccountInfoMethod(commonReqInfo.headInfo,
            new GetAccountInfoRespInfo(accountInfo));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(resultAccount));
        Log.i(TAG, "handleGetAccount encodeJson: " + encodeJson);

        reply.reply(encodeJson);
    }

    /**
     * Maps provider type codes to AccountType flags: 10 gives qq (1), 7 gives wechat (2) and 2
     * gives mobile (3). Any other value, such as 0 or 5, gives none (0).
     */
    private int wrapAccountType(int origin) {
        if (origin == 10) {          // qq
            return AccountType.qq.toInt();
        } else if (origin == 7) {    // 微信
            return AccountType.wechat.toInt();
        } else if (origin == 2) {    // 手机号
            return AccountType.mobile.toInt();
        }
        return AccountType.none.toInt();
    }


    /**
     * The login flag is read here at request time; only building and sending the reply is deferred
     * to handleLoginReply.
     */
    private void handleIsLogin(String json, BasicMessageChannel.Reply<String> reply) {

        final CommonReqInfo commonReqInfo = (CommonReqInfo) NativeJsonUtils.fromJson(json,
            CommonReqInfo.class);

        boolean isSucLogin = AccountInfoProvider.getInstance().isLogin();

        handleLoginReply(isSucLogin, commonReqInfo.headInfo, reply);

    }

    /**
     * The parameters are final so the posted Runnable can capture them. The reply echoes the
     * request header with an IsLoginRespInfo body.
     */
    private void handleLoginReply(final boolean isLogin, final ServiceHeadInfo headInfo,
        final BasicMessageChannel.Reply<String> reply) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {

                IsLoginMethod resultIsLogin = new IsLoginMethod(headInfo, new IsLoginRespInfo(
                    isLogin));
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(resultIsLogin));

                Log.i(TAG, "handleIsLogin encodeJson: " + encodeJson);
                reply.reply(encodeJson);

            }
        });
    }
}
