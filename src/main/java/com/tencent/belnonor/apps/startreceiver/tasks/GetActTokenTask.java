/*
 * Fetches an activity token for a caller and broadcasts it back within the app's own package. run
 * copies the request extras into instance fields and passes id, type, biz_data, src and goldmodule
 * to ActTokenFetcher.fetchToken. The success or failure branch of the callback then calls
 * sendResult with the session read earlier.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import app.health.token.ActTokenFetcher;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 获取活动token
 * 
 */
public class GetActTokenTask extends BgTaskBase {

    private static final String TAG = "GetActTokenTask";

    public GetActTokenTask(int resultCode, Object param) {
        super(resultCode, param);
    }

    /**
     * Request state is kept in fields so the anonymous callback can read session and write
     * actToken after run has returned.
     */
    private String actToken = "";
    private String session = "";
    private String bizData = "";
    private String src = null;
    private String module = "";
    
    int type =0;

    @Override
    public void run() {
        FileLog.logInfo(TAG, "GetActTokenTask run");
        String id = null;
        // A failure while reading extras is logged and the fetch still runs with what was read.
        // Only session and id are turned from null into empty, so bizData, src and module may
        // reach the fetcher as null, and type stays 0.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
            id = intent.getStringExtra("id");
            type = intent.getIntExtra("type", 0);
            bizData = intent.getStringExtra("biz_data");
            src = intent.getStringExtra("src");
            module =intent.getStringExtra("goldmodule");
            
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        session = StringUtil.nullToEmpty(session);

        id = StringUtil.nullToEmpty(id);

        FileLog.logInfo(TAG, "session : " + session);
        FileLog.logInfo(TAG, "id : " + id);

        ActTokenFetcher.fetchToken(id, type, bizData, src, module, new ActTokenFetcher.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                actToken = token;
                sendResult(session, true, actToken);
            }

            @Override
            public void onFailure() {
                actToken = "";
                sendResult(session, false, actToken);
            }
        });

    }

    /**
     * The token travels in displayName and the session in openId. resultType 0 marks success and 1
     * marks failure, in which case the token is empty. setPackage limits delivery to this app.
     */
    private static void sendResult(String session, boolean result, String actToken) {
        // token不写入日志
        FileLog.logInfo(TAG, "test_health_h5 sendResult  session : " + Boolean.toString(result) + " token : " + (TextUtils.isEmpty(actToken) ? "" : "***"));

        JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
        jsCallbackResultObject.openId = StringUtil.nullToEmpty(session);
        jsCallbackResultObject.displayName = StringUtil.nullToEmpty(actToken);
        jsCallbackResultObject.packageName = "ok";

        if (result) {
            jsCallbackResultObject.resultType = 0;
        } else {
            jsCallbackResultObject.resultType = 1;
        }

        Bundle bl = new Bundle();
        bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
        bl.putParcelable("OBJECT", jsCallbackResultObject);
        Intent intent = new Intent();
        intent.putExtras(bl);
        intent.setAction("com.tencent.belnonor.action.GET_ACT_TOKEN_RESULT");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
