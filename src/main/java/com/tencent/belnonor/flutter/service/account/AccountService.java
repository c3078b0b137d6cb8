/*
 * Answers account requests from Dart and pushes account messages to it. onMessageBack reads the
 * header and picks a handler by methodName. Each handler reads the request's headInfo and gathers
 * data from the account API. It wraps that data in an envelope echoing the headInfo, serializes it
 * and passes it to the Flutter reply. getAccountInfo and getWupAccInfo reply on the calling
 * thread, while isLogin and getWeChatToken post through MainThread2, the latter after a network
 * round trip.
 */
package com.tencent.belnonor.flutter.service.account;

import android.graphics.Bitmap;
import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.flutter.channel.GlobalChannel;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.EncryptTool;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.AppContext;
import app.util.TextCodec;
import app.util4.MainThread2;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import fragments.ByteArrayUtil;

import prefs.SharedPrefsSettings;

import protocol2.ErrorInfo;
import protocol2.ExtraPayload;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AccountService implements IBaseService {

    public static final String TAG = "AccountService";

    @Override
    public void send(String jsonStr) {
        // Carries native-initiated pushes, such as AccountChangedUtils' login-state event, out
        // through the shared GlobalChannel instance.
        GlobalChannel.getInstance().sendMessage(jsonStr);
    }

    @Override
    public void onMessageBack(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        // When getHeadInfo returns null nothing is dispatched and reply is not called.
        if (headInfo != null) {
            Log.i(TAG, "headInfo: " + headInfo.toString());
            String methodName = headInfo.methodName;
            // Names are matched exactly; an unrecognised method matches no branch and gets no
            // reply.
            if (methodName.equals("getWupAccInfo")) {
                handleGetWupAccount(json, reply);
            } else if (methodName.equals("getAccountInfo")) {
                handleGetAccount(json, reply);
            } else if (methodName.equals("isLogin")){
                handleIsLogin(json, reply);
            } else if (methodName.equals("getWeChatToken")){
                handleGetWechatToken(json, reply);
            }
        }
    }

    /**
     * The request payload comes from the current account: its proto as extra, a bitmap loaded for
     * the account id and turned into bytes as data, and the user token as label.
     */
    private void handleGetWechatToken(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetWechatToken json: " + json);
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);

        ExtraPayload payload = new ExtraPayload();
        payload.extra = AccountApiProvider.getAccount().toProto();
        Bitmap bitmap = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount());
        payload.data = BitmapUtils.bitmapToBytes(AppContext.context, bitmap);
        payload.label = AccountApiProvider.getAccount().getUserToken();
        // Sends command 7209 with an ErrorInfo as response template; the result arrives later in
        // onFinish, so the reply is deferred.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7209, payload, new ErrorInfo(), new ResponseCallback() {
            @Override
            public void onFinish(int i, int i1, int errorCode, int i3, PrileLia prileLia) {
                Log.i(TAG, "getWxAppToken  seqNo: " + i + "cmdId: " + i1 + "retCode: " + errorCode + "dataRetCode: " + i3);
                // Each path below calls replyToken once, using an empty token when the transport
                // code is nonzero, no body came back, or the body's own errorCode is nonzero.
                if (errorCode != 0){
                    replyToken(commonReqInfo,reply,"");
                    return;
                }
                if (prileLia == null){
                    replyToken(commonReqInfo,reply,"");
                    return;
                }
                // The body is cast to ErrorInfo, the template type sent with the request; on
                // success its errorMessage field carries the token.
                ErrorInfo obj = (ErrorInfo) prileLia;
                if (obj.errorCode == 0){
                    //encodeString 需要获取encode后的
                    String encodeString = null;
                    try {
                        // Percent-encodes the token as UTF-8 form data, so a b+c becomes a+b%2Bc;
                        // Dart receives the encoded form.
                        encodeString = URLEncoder.encode(obj.errorMessage,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    replyToken(commonReqInfo,reply, encodeString);
                } else {
                    replyToken(commonReqInfo, reply,"");
                }
            }

        });
    }

    /**
     * Runs on the main thread via MainThread2 rather than the network callback's thread, then
     * serializes the token envelope with the request's headInfo and replies.
     */
    private void replyToken(final CommonReqInfo commonReqInfo,final BasicMessageChannel.Reply<String> reply,final String token) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GetWeChatTokenMethod getWeChatTokenMethod = new GetWeChatTokenMethod(commonReqInfo.headInfo, new GetWeChatTokenRespInfo(token));
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(getWeChatTokenMethod));
                Log.i(TAG, "handleGetWechatToken reply sent");
                reply.reply(encodeJson);
            }
        });
    }

    /**
     * Replies synchronously with the account proto's bytes widened to a List of Integer by
     * ByteArrayUtil, so the buffer travels as a JSON number array under respBuffer.
     */
    private void handleGetWupAccount(String json, final BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetWupAccount json: " + json);
        CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);
        List<Integer> integerList = ByteArrayUtil.toIntList(AccountApiProvider.getAccount().toProto().toByteArray());
        GetWupAccountMethod getWupAccountMethod = new GetWupAccountMethod(commonReqInfo.headInfo, new GetWupAccInfoRespInfo(integerList));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(getWupAccountMethod));
        Log.i(TAG, "handleGetWupAccount encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }

    /**
     * Replies synchronously with an AccountInfo built from the account API, its type remapped
     * through wrapAccountType.
     */
    private void handleGetAccount(String json, BasicMessageChannel.Reply<String> reply) {
        Log.i(TAG, "handleGetAccount json: " + json);
        CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        String currentAccount = accountInfo.getAccount();
        String nickName = accountInfo.getNickname();
        String openId = accountInfo.getOpenId();
        // unionId does not come from the account API. It is read from shared preferences under a
        // fixed key, decoded by TextCodec and decrypted with EncryptTool's default key, with the
        // empty-string default used when the entry is missing.
        String unionId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(SharedPrefsSettings.getInstance().getString("k_g_l_q_u_i", "")));
        String avatarURL = accountInfo.getAvatarUrl();
        int accountType = wrapAccountType(accountInfo.getAccountType());

        AccountInfo accountInfo1 = new AccountInfo(currentAccount, nickName, openId, unionId, avatarURL, accountType);
        GetAccountInfoMethod getAccountMethod = new GetAccountInfoMethod(commonReqInfo.headInfo, new GetAccountInfoRespInfo(accountInfo1));
        String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(getAccountMethod));
        Log.i(TAG, "handleGetAccount encodeJson: " + encodeJson);
        reply.reply(encodeJson);
    }


    /**
     * Reads the login flag on the calling thread, but handleLoginReply posts the reply to the main
     * thread.
     */
    private void handleIsLogin(String json, final BasicMessageChannel.Reply<String> reply) {
        final CommonReqInfo commonReqInfo = NativeJsonUtils.fromJson(json, CommonReqInfo.class);

        AccountInfoApi iAccountInfo = AccountApiProvider.getAccount();
        boolean loginFlag = iAccountInfo.isLogined();
        handleLoginReply(loginFlag, commonReqInfo.headInfo, reply);
    }



    private void handleLoginReply(final boolean isLogin, final ServiceHeadInfo headInfo, final BasicMessageChannel.Reply<String> reply) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IsLoginMethod isLoginInfo = new IsLoginMethod(headInfo, new IsLoginRespInfo(isLogin));
                String encodeJson = (String) JSONUtil.wrap(NativeJsonUtils.toJson(isLoginInfo));
                Log.i(TAG, "handleIsLogin encodeJson: " + encodeJson);
                reply.reply(encodeJson);
            }
        });
    }

    /**
     * Maps API type codes to AccountType flags: 10 to qq (1), 7 to wechat (2), 2 to mobile (3),
     * any other code to none (0). For example, type 7 reaches Dart as 2.
     */
    private int wrapAccountType(int oldAccountType){
        if (oldAccountType == 10){
            return AccountType.qq.toInt();
        } else if (oldAccountType == 7) {
            return AccountType.wechat.toInt();
        } else if (oldAccountType == 2) {
            return AccountType.mobile.toInt();
        } else {
            return AccountType.none.toInt();
        }
    }

}
