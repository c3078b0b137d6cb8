/*
 * Fetches a WeChat mini-program token from the server and broadcasts it to this app's package with
 * action WX_MINNIAPP_TOKEN_RESULT. run reads the session extra and builds an ExtraPayload from the
 * shared account: its proto form, a bitmap loaded from the account string and encoded to bytes,
 * and the user token as the label. It sends the payload as command 7209. Each path through the
 * response callback calls sendResult once. Success requires retCode 0, a non-null response and an
 * ErrorInfo errorCode of 0, and the token is then read from errorMessage.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import account.AccountApiProvider;
import app.AppContext;
import protocol2.ErrorInfo;
import protocol2.ExtraPayload;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 获取微信小程序的token
 */
public class GetWxAppTokenTask extends BgTaskBase {
    private String wxappToken = "";
    /**
     * Kept as a field so the anonymous callback can read the normalized value, since a reassigned
     * local could not be captured.
     */
    private String session = "";
    private static final String TAG = "WxAppTokenTag";

    public GetWxAppTokenTask(int batchId, Object param) {
        super(batchId, param);
    }

    @Override
    public void run() {
    	Log.i(TAG, "GetActTokenTask run");
        try {
            // A non-Intent or null param is caught below, which leaves session as its initial
            // empty string.
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
        } catch (Throwable t) {
            t.printStackTrace();
            FileLog.logError(TAG, t.toString());
        }

        // getStringExtra returns null for a missing extra, so session is normalized before it is
        // logged or sent.
        session = StringUtil.nullToEmpty(session);
        ExtraPayload payload = new ExtraPayload();
        payload.extra = AccountApiProvider.getAccount().toProto();
        Bitmap b = BitmapUtils.loadBitmap(AppContext.context,
                AccountApiProvider.getAccount().getAccount());
        payload.data = BitmapUtils.bitmapToBytes(AppContext.context, b);
        payload.label = AccountApiProvider.getAccount().getUserToken();

        Log.i(TAG, "session: " + session);
        Log.i(TAG, "userInfo : " + payload.extra);
        Log.i(TAG, "nickname: " + payload.label);

        // The request is asynchronous, so run returns before any broadcast. The response is later
        // cast to ErrorInfo, the same type passed here.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7209,
                payload, new ErrorInfo(), new ResponseCallback() {

                    @Override
                    public void onFinish(int seqNo, int reqCmdID, int retCode,
                            int dataRetCode, PrileLia response) {
                        Log.i(TAG, "GetWxAppTokenTask  seqNo: " + seqNo + "cmdId: " + reqCmdID
                                + "retCode: " + retCode + "dataRetCode: " + dataRetCode);
                        // A transport-level failure sends a failure reply with an empty token and
                        // skips parsing.
                        if (retCode != 0) {
                            wxappToken = "";
                            sendResult(false, session, "");
                            return;
                        }
                        if (response == null) {
                            wxappToken = "";
                            sendResult(false, session, "");
                            return;
                        }

                        ErrorInfo c = (ErrorInfo) response;
                        Log.i(TAG, "GetWxAppTokenTask retCode : " + retCode);
                        // On success the token travels in errorMessage. A non-zero errorCode, for
                        // example 1, gives a failure reply with an empty token.
                        if (c.errorCode == 0) {
                            wxappToken = c.errorMessage;
                            Log.i(TAG, "GetWxAppTokenTask wxappToken length : "
                                    + StringUtil.nullToEmpty(wxappToken).length());
                            sendResult(true, session, wxappToken);
                        } else {
                            wxappToken = "";
                            sendResult(false, session, "");
                        }
                    }
                });
    }

    /**
     * Places the token in displayName and the session in openId. resultType is 0 for success and 1
     * for failure, while message stays "ok" in both cases.
     */
    private static void sendResult(boolean succeed, String session, String actToken) {
        JSCallbackResultObject result = new JSCallbackResultObject();
        result.displayName = StringUtil.nullToEmpty(actToken);
        result.openId = StringUtil.nullToEmpty(session);
        result.message = "ok"; // 安卓端默认返回"ok"就好了。这里没有错误提示和错误码
        if (succeed) {
            result.resultType = 0;
        } else {
            result.resultType = 1;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bundle.putParcelable("OBJECT", result);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.tencent.belnonor.action.WX_MINNIAPP_TOKEN_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // !!! 如果任务耗时比较长，或无法接受可丢弃性，请返回false
        return true;
    }
}
