/*
 * Handles taps on the app's ordinary notifications and picks what to do from the broadcast action.
 * Invalid broadcasts (null context or intent, or an empty action) are reported to BgCmdAccessor
 * and dropped. Every other broadcast first reports usage counters. Most actions then start the
 * Class stored in the "ACTIVITY" extra in a new task, passing the notification type along. The
 * push branch also uploads a click report off the main thread. The download, H5, native and
 * general-notification branches hand off to DownloadCenter, the web view, JumpRouter and
 * GeneralNotification.
 */
package com.tencent.belnonor.receiver;

import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.ui.util.FileStatsReporter;
import app.ui.util.MiuiJumpUtil;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.service.background.protocol.PushReportSender;
import com.tencent.belnonor.service.background.protocol.PushRequest;
import com.tencent.belnonor.service.background.protocol.PushRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import notify.GamePackageNotifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 普通通知消息处理入口，所有通过“接收PendingIntent广播”的消息处理，都在这里
 */
public class NoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo("NoticeReceiver", "onReceive()");
        // Without a context an activity cannot be started, and without an intent there is no
        // action to dispatch on, so the broadcast is only reported and then ignored.
        if ((context == null) || (intent == null)) {
            BgCmdAccessor.onAutoStartup(29360128, 6);
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            BgCmdAccessor.onAutoStartup(29360128, 6);
            return;
        }

        // These two reports run for every non-empty action, including actions that match no branch
        // below.
        SoftUseUploadController.reportCount(36720, false);

        FileStatsReporter.reportFileFlags();

        if (action.equals("ACTION_CONTACT_NOTICE")) {
            FileLog.logInfo("NoticeReceiver", "ACTION_CONTACT_NOTICE");
            BgCmdAccessor.onAutoStartup(29360128, 2);

            // The extra must hold a Class object. If it holds anything else, the cast below throws
            // ClassCastException, and nothing here catches it.
            Serializable activity = intent.getSerializableExtra("ACTIVITY");
            if (activity == null) {
                return;
            }

            Class<?> activityClass = (Class<?>) activity;
            reportMainActivityLaunch(activityClass);

            Intent intentNew = new Intent(context, activityClass);
            // The byte "TYPE" extra, default 0, is renamed to "NOTIFICATION_TYPE" so the target
            // activity can tell which notification opened it.
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            // NEW_TASK is required because a receiver's context is not an activity, and starting
            // an activity from it without this flag fails.
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        } else if (action.equals("ACTION_PUSH")) {
            // 应用内消息push
            FileLog.logInfo("NoticeReceiver", "ACTION_PUSH");
            BgCmdAccessor.onAutoStartup(29360128, 7);

            int SeqId = intent.getIntExtra("SEQID", 0);
            // The click is reported before the "INTENT" extra is checked, so it is counted even
            // when nothing is launched.
            reportPushClick(SeqId);

            Intent intentjump = intent.getParcelableExtra("INTENT");
            if (intentjump == null) {
                return;
            }
            // Unlike the other branches, the type defaults to 3 here.
            intentjump.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 3));
            // setFlags replaces any flags the carried intent already had, and addFlags then adds
            // NEW_TASK. Swapping the two calls would wipe out NEW_TASK.
            intentjump.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentjump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentjump);
        } else if (action.equals("PERMISSION_DENY")) {
            BgCmdAccessor.onAutoStartup(29360128, 8);

            Serializable activity = intent.getSerializableExtra("ACTIVITY");
            if (activity == null) {
                return;
            }

            Class<?> activityClass = (Class<?>) activity;
            Intent intentNew = new Intent(context, activityClass);
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The action is copied onto the new intent so the target activity can tell this launch
            // apart from an ordinary one.
            intentNew.setAction("PERMISSION_DENY");
            context.startActivity(intentNew);
        } else if (action.equals("ACTION_AUTO_BACKUP")) { // 短信通话记录自动备份
            BgCmdAccessor.onAutoStartup(29360128, 9);

            Serializable activity = intent.getSerializableExtra("ACTIVITY");
            if (activity == null) {
                return;
            }
            // This extra counter is reported only when an activity class is present.
            SoftUseUploadController.reportCount(31707, false);
            Class<?> activityClass = (Class<?>) activity;
            reportMainActivityLaunch(activityClass);
            Intent intentNew = new Intent(context, activityClass);
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        } else if ("ACTION_BIRTHDAY".equals(action)) {
            // 生日提醒通知
            SoftUseUploadController.reportCount(32785, false);
            BgCmdAccessor.onAutoStartup(29360128, 47);

            Serializable activity = intent.getSerializableExtra("ACTIVITY");

            if (activity == null) {
                return;
            }

            Class<?> activityClass = (Class<?>) activity;
            reportMainActivityLaunch(activityClass);

            Intent intentNew = new Intent(context, activityClass);
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The birthday payload is passed through unchanged. If the broadcast had none, the
            // extra is null.
            intentNew.putExtra("BirthdayData", intent.getSerializableExtra("BirthdayData"));
            context.startActivity(intentNew);
        } else if ("ACTION_GAME_PACKAGE_NOTIFY".equals(action)) {
            // 申请礼包集合通知栏提醒
            SoftUseUploadController.reportCount(33637, false);
            BgCmdAccessor.onAutoStartup(29360128, 60);

            Serializable activity = intent.getSerializableExtra("ACTIVITY");
            // The game info is read before the activity check and forwarded under the key
            // "cpginfo", even when it is null.
            CPackageGameInfo cpginfo = intent.getParcelableExtra(GamePackageNotifier.SINGLE_GAME_KEY);

            if (activity == null) {
                return;
            }

            Class<?> activityClass = (Class<?>) activity;
            reportMainActivityLaunch(activityClass);

            Intent intentNew = new Intent(context, activityClass);
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            intentNew.putExtra("cpginfo", cpginfo);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        } else if ("ACTION_GAME_PACKAGE_SINGLE_NOTIFY".equals(action)) {
            // 申请礼包通知栏提醒
            SoftUseUploadController.reportCount(33637, false);
            BgCmdAccessor.onAutoStartup(29360128, 60);

            Serializable activity = intent.getSerializableExtra("ACTIVITY");
            if (activity == null) {
                return;
            }

            Class<?> activityClass = (Class<?>) activity;
            reportMainActivityLaunch(activityClass);

            Intent intentNew = new Intent(context, activityClass);
            intentNew.putExtra("NOTIFICATION_TYPE", intent.getByteExtra("TYPE", (byte) 0));
            // This branch uses the same counter and startup code as the collection branch. The
            // target tells the two apart only by "JUMPTO" being 2.
            intentNew.putExtra("JUMPTO", 2);
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        } else if ("ACTION_DOWNLOAD".equals(action)) {
            // 下载
            BgCmdAccessor.onAutoStartup(29360128, 9);
            String iconurl = intent.getStringExtra("url");
            String appname = intent.getStringExtra("app_name");
            String adddownloadurl = intent.getStringExtra("icon_url");
            // All three strings are required: "url" becomes the download URL, "icon_url" the icon
            // and "app_name" the display name.
            if (TextUtils.isEmpty(iconurl) || TextUtils.isEmpty(appname) || TextUtils.isEmpty(adddownloadurl)) {
                return;
            }
            // A URL ending in ".apk" is queued as a single in-app download. Any other URL is
            // opened with ACTION_VIEW, for example in a browser.
            if (iconurl.endsWith(".apk")) {
                DownloadItem item = new DownloadItem();
                item.iconUrl = adddownloadurl;
                item.appName = appname;
                item.downloadUrl = iconurl;
                item.autoInstall = false;
                item.scene = DownloadScene.AUTO_BACKUP_DIALOG_AD;
                ArrayList<DownloadItem> downloads = new ArrayList<DownloadItem>(1);
                downloads.add(item);

                try {
                    // Exceptions from the download center are caught so a failure to queue the
                    // task cannot crash the receiver.
                    DownloadCenter.getInstance().retryAddDownloadTasks(downloads);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intentdown = new Intent(Intent.ACTION_VIEW, Uri.parse(iconurl));
                intentdown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentdown);
            }
        } else if ("ACTION_H5".equals(action)) {
            Bundle bundle = intent.getExtras();
            // The whole extras bundle is forwarded, so the web view reads its parameters from the
            // original broadcast.
            BelnoNorWebViewActivity.jumpToMe(context, bundle);
        } else if ("ACTION_NATIVE".equals(action)) {
            String model = intent.getStringExtra("ACTION_NATIVE_MODEL");
            String extra = intent.getStringExtra("ACTION_NATIVE_EXTRA");
            // This receiver's canonical class name is passed as the source of the jump.
            JumpRouter.jumpToModel(model, extra, null, getClass().getCanonicalName());
        } else if ("ACTION_GENERAL_NOTIFICATION".equals(action)) {
            handleGeneralNotification(intent);
        }
    }

    private void handleGeneralNotification(Intent intent) {
        FileLog.logInfo("NoticeReceiver", "handleGeneralNotification");
        SoftUseUploadController.reportCount(32988, false);
        try {
            Serializable serializable = intent.getSerializableExtra("ACTION_GENERAL_NOTIFICATION");
            GeneralNotification noti = (GeneralNotification) serializable;
            // A missing extra causes a NullPointerException and a wrong type causes a
            // ClassCastException. Both are caught below and only logged.
            GeneralNotification.jumpToBusiness(noti.actionUri, noti.backUri);
        } catch (Exception e) {
            FileLog.logError("NoticeReceiver", "NoticeReceiver handleGeneralNotification crash = " + e.getMessage());
        }
    }

    private void reportPushClick(final int seqId) {
        // The upload runs on the background executor because the GUID lookup and the network
        // report must not block onReceive. The counters further down run at once on the caller's
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String content) {
                            // The report is built only once the GUID arrives in the callback. It
                            // combines the event name, the push sequence id and that GUID.
                            PushRequest builder = PushRequestBuilder.createRequest("EMID_BelnoNor_Client_Receive_Push_And_Click_Notice", seqId, content);
                            PushReportSender pushReportSender = new PushReportSender();
                            boolean isSucc = pushReportSender.report2(builder);
                            FileLog.logInfo("NoticeReceiver", "upload isSucc = " + isSucc);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        SoftUseUploadController.reportCount(30437, false);

        SettingsStore prefs = SharedPrefsSettings.getInstance();

        // A stored value of 0 means no earlier time was recorded. In that case all the bucketing
        // below is skipped.
        long lastTime = prefs.getLong("U_A_I_T_A_T_E", 0L);
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastTime;
        if (lastTime != 0) {
            // The buckets have inclusive upper bounds of 7, 14, 30, 90 and 180 days in
            // milliseconds. For example, an interval of exactly 7 days reports 30489, and 8 days
            // reports 30490.
            if (interval <= 604800000L) { // 一周内
                FileLog.logDebug("NoticeReceiver", "interval <= DAY_7");
                SoftUseUploadController.reportCount(30489, false);
            } else if (interval <= 1209600000L) { // 两周内
                FileLog.logDebug("NoticeReceiver", "interval <= DAY_14");
                SoftUseUploadController.reportCount(30490, false);
            } else if (interval <= 2592000000L) { // 一个月内
                FileLog.logDebug("NoticeReceiver", "interval <= DAY_30");
                SoftUseUploadController.reportCount(29584, false);
            } else if (interval <= 7776000000L) { // 三个月内
                FileLog.logDebug("NoticeReceiver", "interval <= DAY_90");
                SoftUseUploadController.reportCount(30460, false);
            } else if (interval <= 15552000000L) { // 六个月内
                FileLog.logDebug("NoticeReceiver", "interval <= DAY_180");
                SoftUseUploadController.reportCount(30461, false);
            } else {
                FileLog.logDebug("NoticeReceiver", "interval >= DAY_180");
                SoftUseUploadController.reportCount(30491, false);
            }
            // 统计时间
            Date now = new Date(System.currentTimeMillis());
            Date lastTimeDate = new Date(lastTime);
            int monthCount = 0;
            // This counts calendar months, not elapsed time. A last time in month 11 of one year
            // and a current time in month 0 of the next gives 1×12 + 0 − 11 = 1, which passes the
            // check below even if only a day has passed.
            if (now.getYear() >= lastTimeDate.getYear()) {
                monthCount = (now.getYear() - lastTimeDate.getYear()) * 12 + now.getMonth() - lastTimeDate.getMonth();
            }
            if (monthCount >= 1) {
                SoftUseUploadController.reportCount(30462, false);
            }
        }
    }

    private void reportMainActivityLaunch(Class<?> activityClass) {
        // Only launches of the class returned by MiuiJumpUtil.getHomeActivityClass() are counted.
        if (activityClass.equals(MiuiJumpUtil.getHomeActivityClass())) {
            SoftUseUploadController.reportCount(30441, false);
        }
    }
}
