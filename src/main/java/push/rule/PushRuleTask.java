/*
 * Drives one push-rule fetch and keeps its outcome. requestPushRule checks the network, then
 * passes itself to a new RequestPushRule as the result listener. When the server code is zero,
 * onResult saves the returned last push sequence number and time in SharedPrefsSettings, where
 * RequestPushRule.buildArgs reads them for the next request, and reports 0 to the
 * RuleErrorCallback; otherwise it forwards the mapped error code.
 */
package push.rule;

import BELNONOR.GalroDorExtra;

import android.content.Context;

import network.NetworkChecker;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class PushRuleTask implements RuleResultCallback, RuleRequestCallback {

    private static final String TAG = "e";
    private Context context;
    private RuleErrorCallback callback;
    
    public PushRuleTask(Context context, RuleErrorCallback callback){
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestPushRule() {
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            FileLog.logError(TAG, "reqeustPushRule() GalroDorPushTask() network is not connect");
            if (callback != null) {
                // 1007 means no network: no request is sent and nothing is saved.
                callback.onError(1007);
            }
            return;
        }
        
        FileLog.logInfo(TAG, "reqeustPushRule() start()");
        new RequestPushRule(context, this).requestPushRule2();
    }

    @Override
    public void onResult(int cmdId, GalroDorExtra syncPushResp) {
        if (syncPushResp.retCode == 0) {
            SharedPrefsSettings.getInstance().putString("P_C_L_P_S_N",
                    syncPushResp.lastPushSeqNo);
            SharedPrefsSettings.getInstance().putInt("P_C_L_P_T_M",
                    syncPushResp.lastPushTime);
            FileLog.logInfo(TAG, "onResult.syncPushResp.lastPushSeqNo = " + syncPushResp.lastPushSeqNo);
            FileLog.logInfo(TAG, "onResult.syncPushResp.lastPushTime = " + syncPushResp.lastPushTime);
            
            if (callback != null) {
                callback.onError(0);
            }
            
        } else {
            FileLog.logError(TAG, "syncPushResp.retCode = " + syncPushResp.retCode);
            if (callback != null) {
                // Here cmdId is the code from RequestPushRule.mapRetCode; for example, server code
                // 3 arrives as 1006.
                callback.onError(cmdId);
            }
        }
    }

}
