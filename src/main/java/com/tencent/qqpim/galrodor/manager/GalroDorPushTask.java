/*
 * Background task for urgent push commands. run2 checks network and login, reports the fetch, and
 * asks GalroDorManager for the push command with an inner listener. That listener reports the
 * reply and stores the push sequence number and time for priorities 1 to 3. It then builds a
 * notification for one of three push types and hands the title, content, Intent, sequence id and
 * execute time to TaskCallback. Every failure path that notifies passes null texts and intent with
 * zeros, and the error code tells the caller why: 1007 no network, 1008 not logged in, 1005
 * unusable push, or the server's own code.
 */
package com.tencent.qqpim.galrodor.manager;

import android.content.Intent;

import com.tencent.qqpim.jumpcontroller.JumpLauncher;
import com.tencent.qqpim.cloud.push.cmd.PushCmd;
import com.tencent.qqpim.cloud.push.cmd.PushCmdHandler;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.service.background.cloud.PushNotifyActivity;
import com.tencent.qqpim.service.background.cloud.PushNotifyDownloadUrl;
import com.tencent.qqpim.service.background.cloud.PushNotifyUrl;
import com.tencent.qqpim.service.background.cloud.PushReporter;
import com.tencent.qqpim.service.background.cloud.ReportRequestFactory;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.wscl.wslib.platform.Logger;

import jce.SyncPushResp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能： 处理紧急的云命令
 * 
 */

public class GalroDorPushTask extends BackgroundTask{
    private static final String TAG = GalroDorPushTask.class.getSimpleName();
    
    private final TaskCallback callback;
    
    public GalroDorPushTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void run2() {
        Logger.i(TAG, "GalroDorPushTask run()");
        // The network check comes before the login check, so with neither available the caller
        // gets 1007.
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.i(TAG, "GalroDorPushTask() network is not connect");
            if (callback != null) {
                callback.onNotify(1007, null, null, null, 0, 0L);
            }
            return;
        }
        
        if (!AccountInfoImpl.getInstance().isLogined()) {
            Logger.i(TAG, "not login !");
            if (callback != null) {
                callback.onNotify(1008, null, null, null, 0, 0L);
            }
            return;
        }
        
        // Stats and the fetch report are sent only after both checks pass.
        PerfStatsDelegate.recordCount(30454);
        reportPush("EMID_BelnoNor_Client_Get_Push", 0);
        // The outcome is delivered to PushResultHandler.onResult rather than returned here.
        GalroDorManager.getInstance().requestPushCmd(new PushResultHandler());
        
    }
    
    @Override
    public void onCancel() {
    }
    
    private final class PushResultHandler implements PushCmdHandler.PushResultListener {
        
        @Override
        public void onResult(final int retCode, final PushCmd galroDorPush, final SyncPushResp syncPushResp) {
            Logger.i(TAG, "retCode = " + retCode);
            if (retCode != 0) {
                PerfStatsDelegate.recordCount(30438);
                if (callback != null) {
                    callback.onNotify(retCode, null, null, null, 0, 0L);
                }
                return;
            }
            // Push 成功
            reportPush("EMID_BelnoNor_Client_Receive_Push_Return", 0);
            PerfStatsDelegate.recordCount(30435);
            PerfStatsDelegate.recordCount(30455);
            // The push's resultFlag serves both as the report sequence id and as the seqId later
            // passed to the callback.
            reportPush("EMID_BelnoNor_Client_Receive_Push_Cmd", galroDorPush.baseResult.resultFlag);
            if (galroDorPush.execTime == 0L) {
                Logger.i(TAG, "galroDorPush.execTime == 0");
            }
            Logger.i(TAG, "galroDorPush.baseResult.tipsInfo.title = "
                    + galroDorPush.baseResult.settings.title);
            Logger.i(TAG, "galroDorPush.baseResult.tipsInfo.msg = "
                    + galroDorPush.baseResult.settings.msg);
            Logger.i(TAG, "galroDorPush.pushArgs = " + galroDorPush.pushArgs);
            
            // Only priorities 1, 2 and 3 consult syncPushResp. For them, a non-null response with
            // a non-zero retCode ends handling without dispatching or notifying; otherwise its
            // sequence number and time are saved. Other priorities skip both steps and go straight
            // to dispatch.
            if (galroDorPush.priority == 1
                    || 
                    galroDorPush.priority == 2
                    ||
                    galroDorPush.priority == 3) {
                Logger.i(TAG, "galroDorPush.cond = " + galroDorPush.priority);
                if (syncPushResp != null
                        && syncPushResp.retCode != 0) {
                    Logger.e(TAG, "syncPushResp.retCode = " + syncPushResp.retCode);
                    return;
                }
                if (syncPushResp != null) {
                    PreferenceStore.getInstance().putLong("P_C_L_P_S_N", 
                            syncPushResp.lastPushSeqNo);
                    PreferenceStore.getInstance().putLong("P_C_L_P_T_M", 
                            syncPushResp.lastPushTime);
                    
                    Logger.i(TAG, "retStruct.syncPushResp.lastPushSeqNo = " + syncPushResp.lastPushSeqNo);
                    Logger.i(TAG, "retStruct.syncPushResp.lastPushTime = " + syncPushResp.lastPushTime);
                }
            }
            
            // 推送类型：1 打开界面，0 打开网址，2 下载新版本
            if (galroDorPush.cmdId == 1) {
                handleOpenUi(galroDorPush);
            }
            else if (galroDorPush.cmdId == 0) {
                handleOpenUrl(galroDorPush);
            } 
            else if (galroDorPush.cmdId == 2) {
                handleDownloadNew(galroDorPush);
            } else {
                Logger.i(TAG, "unknown push type");
                if (callback != null) {
                    callback.onNotify(1005, 
                            null, null, null, 0, 0L);
                }
            }
        }
    }
    
    /**
     * 操作命令类型：_EQPT_DownloadNew
     */
    private void handleDownloadNew(PushCmd galroDorPush) {
        Logger.i(TAG, "EQQPIMPushType._EQPT_DownloadNew");
        // With the test server setting on, the download is not offered and the caller gets 1005
        // instead.
        if (!SyncConfig.getTestServer()) {
            PushNotifyDownloadUrl downloadUrl = new PushNotifyDownloadUrl();
            downloadUrl.title = galroDorPush.baseResult.settings.title;
            downloadUrl.content = galroDorPush.baseResult.settings.msg;
            downloadUrl.downloadUrl = galroDorPush.pushArgs;
            downloadUrl.seqId = galroDorPush.baseResult.resultFlag;
            downloadUrl.executeTime = galroDorPush.execTime;
            Logger.i(TAG, "downloadUrl.executeTime = " + downloadUrl.executeTime);
            dispatchDownloadNotification(downloadUrl);
        } else {
            Logger.i(TAG, "GoolgePlay shieldes the upgrade");

            if (callback != null) {
                callback.onNotify(1005, null, null, null, 0, 0L);
            }
        }
    }
    
    /**
     * 操作命令类型：_EQPT_OpenUI
     * 进入应用内的某个页面
     */
    private void handleOpenUi(PushCmd galroDorPush) {
        Logger.i(TAG, "EQQPIMPushType._EQPT_OpenUI");
        PushNotifyActivity activityInfo = new PushNotifyActivity();
        activityInfo.title = galroDorPush.baseResult.settings.title;
        activityInfo.content = galroDorPush.baseResult.settings.msg;
        // pushArgs carries the target for each type: an activity name here, and a URL or download
        // URL in the other two handlers. extraData is read only in this activity case.
        activityInfo.activityName = galroDorPush.pushArgs;
        activityInfo.activityData = galroDorPush.extraData;
        activityInfo.seqId = galroDorPush.baseResult.resultFlag;
        activityInfo.executeTime = galroDorPush.execTime;
        Logger.i(TAG, "notifyActivity.executeTime = " + activityInfo.executeTime);
        dispatchActivityNotification(activityInfo);
    }
    
    /**
     * 操作命令类型：_EQPT_OpenUrl
     * 进入某个页面URL
     */
    private void handleOpenUrl(PushCmd galroDorPush) {
        Logger.i(TAG, "EQQPIMPushType._EQPT_OpenUrl");
        PushNotifyUrl urlInfo = new PushNotifyUrl();
        urlInfo.title = galroDorPush.baseResult.settings.title;
        urlInfo.content = galroDorPush.baseResult.settings.msg;
        urlInfo.url = galroDorPush.pushArgs;
        urlInfo.seqId = galroDorPush.baseResult.resultFlag;
        urlInfo.executeTime = galroDorPush.execTime;
        Logger.i(TAG, "notifyUrl.executeTime = " + urlInfo.executeTime);
        dispatchUrlNotification(urlInfo);
    }
    
    private void dispatchUrlNotification(final PushNotifyUrl url) {
        if (url == null) {
            return;
        }
        // The formatted time is used only in the log line.
        final SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String showtime = formate.format(new Date(url.executeTime));
        Logger.i(TAG, "jumpWapNotification() seqId = " + url.seqId + " showtime = " + showtime);
        if (callback != null) {
            try {
                // A null Intent from JumpLauncher becomes error 1005. If building the Intent or
                // the callback itself throws, the Throwable is printed and nothing further is sent
                // to the caller.
                Intent intent = JumpLauncher.buildUrlIntent(url.url);
                if (intent != null) {
                    callback.onNotify(0, url.title, url.content, intent, 
                            url.seqId, url.executeTime);
                } else {
                    callback.onNotify(1005, null, null, null, 0, 0L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private void dispatchActivityNotification(final PushNotifyActivity activity) {
        // Null input is logged and ignored without calling the callback.
        if (activity == null) {
            Logger.e(TAG, "jumpActivityNotification() arg null");
            return;
        }
        final SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String showtime = formate.format(new Date(activity.executeTime));
        Logger.i(TAG, "jumpActivityNotification() seqId = " + activity.seqId + " showtime = " + showtime);
        if (callback != null) {
            try {
                Intent intent = JumpLauncher.buildModelIntent(activity.activityName, activity.activityData);
                if (intent != null) {
                    callback.onNotify(0, activity.title, activity.content, 
                            intent, activity.seqId, activity.executeTime);
                } else {
                    callback.onNotify(1005, null, null, null, 0, 0L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private void dispatchDownloadNotification(final PushNotifyDownloadUrl download) {
        if (download == null) {
            return;
        }
        final SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String showtime = formate.format(new Date(download.executeTime));
        Logger.i(TAG, "jumpDownloadNotification() seqId = " + download.seqId + " showtime = " +
                showtime);
        if (callback != null) {
            try {
                Intent intent = JumpLauncher.buildDownloadIntent(download.downloadUrl);
                if (intent != null) {
                    callback.onNotify(0, download.title, download.content, intent, 
                            download.seqId, download.executeTime);
                } else {
                    callback.onNotify(1005, null, null, null, 0, 0L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    public void reportPush(String reportName, int seqId) {
        // The report outcome is only logged; a failed report does not stop push handling.
        final boolean ret = new PushReporter().sendReport(
                ReportRequestFactory.createReportRequest(reportName, seqId));
        Logger.i(TAG, "handleGetPushReport isSucc = " + ret);
    }

    /**
     * 功能：紧急云命令回调
     * 
     */
    public interface TaskCallback {
        /**
         * errorType 0 comes with a title, content, Intent, seqId and execute time; any other value
         * comes with nulls and zeros.
         */
        void onNotify(int errorType, String title, String content, Intent intent, int seqId, 
                long executeTime);
    }
}
