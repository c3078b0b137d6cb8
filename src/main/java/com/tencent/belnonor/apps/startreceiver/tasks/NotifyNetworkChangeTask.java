/*
 * Reacts to a network change Intent by sampling the Wi-Fi and mobile states and firing push events
 * on Wi-Fi changes. When a network is available, it requests an upload token, may send a
 * background command, and starts or skips an auto backup. It finally passes the sampled states to
 * the background service whether or not a network is available. A null mParam, or one that is not
 * an Intent, makes run do nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Parcelable;

import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import push.core2.PushManager;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.wscl.wslib.platform.FileLog;

import network.NetworkChecker;
import app.AppContext;
import app.report2.SoftUseUploadController;
import push.core3.PushInitializer;

public class NotifyNetworkChangeTask extends BgTaskBase {


    public NotifyNetworkChangeTask(int priority, Object param) {
        super(priority, param);
    }

    private static final String TAG = "NotifyNetworkChangeTask";
    @Override
    public void run() {

        if(mParam == null) return;

        if (mParam instanceof Intent) {
            Intent intent = (Intent) mParam;
            FileLog.logInfo(TAG, "onReceive :" + intent.getAction());
            // previousState receives the Wi-Fi state and currentState the mobile state.
            NetworkChangeObject networkChangeObject = new NetworkChangeObject();
            try {
                ConnectivityManager connectMgr = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo returns null on a device without that network type, and that case
                // becomes UNKNOWN.
                if (wifiInfo != null) {
                    networkChangeObject.previousState = wifiInfo.getState();
                } else {
                    networkChangeObject.previousState = State.UNKNOWN;
                }
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetInfo != null) {
                    networkChangeObject.currentState = mobNetInfo.getState();
                } else {
                    networkChangeObject.currentState = State.UNKNOWN;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                FileLog.logError(TAG, e.toString());
                // Any failure while reading the states sets both to UNKNOWN, so neither push event
                // fires below.
                networkChangeObject.previousState = State.UNKNOWN;
                networkChangeObject.currentState = State.UNKNOWN;
            }

            FileLog.logInfo(TAG, "wifi:" + networkChangeObject.previousState + " mobile:" + networkChangeObject.currentState);

            // Only the CONNECTED and DISCONNECTED Wi-Fi states raise an event (1002 and 1001).
            // CONNECTING, DISCONNECTING, SUSPENDED and UNKNOWN raise none.
            if (networkChangeObject.previousState == State.CONNECTED) {
                PushManager.triggerEvent(1002);
            } else if (networkChangeObject.previousState == State.DISCONNECTED) {
                PushManager.triggerEvent(1001);
            }
            // This block depends on overall availability from NetworkChecker, not on the two
            // sampled states.
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                // -----------------------在联网条件下执行-----------------------
               try {
                   // A failed token request is only logged and does not stop the consent check or
                   // the backup step after it.
                   PushInitializer.requestUploadToken((String) null);
               } catch (Exception e) {
                   FileLog.logError(toString(), e.toString());
               }
               // Command 4129 is sent only after PrivacyDialogActivity reports consent.
               if(PrivacyDialogActivity.hasAllowed()) {
                   BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
               }

                SoftUseUploadController.reportCount(32956, false);
                // 32956 counts every run with a network available. Inside the backup period, 32957
                // is added and no backup is requested; otherwise requestBackup is called with
                // false.
                if(AutoBackupManager.isInBackupPeriod()) {
                    SoftUseUploadController.reportCount(32957, false);
                } else {
                    FileLog.logInfo("BACKUP", "run from NotifyNetworkChangeTask");
                    AutoBackupManager.requestBackup(false);
                }
            }
            // 后台服务监听网络状态变化
            BackgroundServiceClient.getInstance().notifyNetworkStateChange2(networkChangeObject);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
