/*
 * Runs as a background server that turns foreground messages into work: queuing a cloud command
 * task, update checks and push fetches, or showing a push notification parsed from a string. Each
 * queued unit of work increments pendingCount before it is queued. Its callback, or the finally
 * block in pushNotification2, decrements the count and calls finishIfIdle. Once the count drops
 * below one, the client gets a message with arg1 111 and the server stops, so an increment without
 * a matching decrement keeps it alive. Update results arrive through updateCallback and push
 * results through pushCallback, and both hand display, reporting and alarms to the
 * NotificationScheduler in reporter.
 */
package com.tencent.qqpim.galrodor.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.jumpcontroller.BelnoNorEntryActivity;
import com.tencent.qqpim.notice.NotificationScheduler;
import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.cloud.PushReporter;
import com.tencent.qqpim.service.background.cloud.ReportRequestFactory;
import com.tencent.qqpim.service.background.model.DownloadTaskInfo;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 推送更新加提醒服务
 *
 */
public final class PushUpdateService extends BaseBackServer {

    private static final String TAG = PushUpdateService.class.getSimpleName();
    /**
     * Receives the flag given to SoftUpdateTask.setManual as autoCheck. launchUI2 passes true, so
     * its result takes the first branch, and checkUpdateManually passes false, so its result takes
     * the second.
     */
    private final SoftUpdateTask.UpdateCallback updateCallback = new SoftUpdateTask.UpdateCallback() {

        @Override
        public void onUpdateResult(boolean autoCheck, int updateState, PromotionData promotionData) {
            if (autoCheck) {
                Logger.i(TAG, "auto update callback");
                // In this branch 1001 is forwarded to the client with its data, 1000 goes to
                // updateNotification, and any other state sends nothing.
                switch (updateState) {
                    case 1001: {
                        sendWithObject(1001, promotionData);
                    }
                        break;
                    case 1000: {
                        updateNotification(promotionData);
                    }
                        break;
                }
            } else {
                Logger.i(TAG, "manual update callback");
                switch (updateState) {
                    // 未更新
                    case 1002: {
                        Logger.i(TAG, "updateCmdReturn() NO_NEED_UPDATE");
                        sendArg(1002);
                    }
                        break;
                    // 请求云端失败
                    case 1003: {
                        Logger.i(TAG, "updateCmdReturn() NETWORK_ERR");
                        sendArg(1003);
                    }
                        break;
                    // 可以升级
                    case 1000: {
                        Logger.i(TAG, "updateCmdReturn() CAN_UPDATE");
                        sendWithObject(1000, promotionData);
                    }
                        break;
                    // 强制升级
                    case 1001: {
                        Logger.i(TAG, "updateCmdReturn() FORCE_UPDATE");
                        sendWithObject(1001, promotionData);
                    }
                        break;
                }
            }
            // Runs for every state, including ones the switches ignore, so the count taken by the
            // queuing method is always returned.
            pendingCount.decrementAndGet();
            finishIfIdle();
        }

        // Handles a 1000 result from the first branch. It reports the version info at most once
        // per seven days, and when not on the test server with hidden set and options present, it
        // passes a DownloadTaskInfo built from the data to removeSoftwareTask.
        private void updateNotification(PromotionData cloudData) {
            Logger.i(TAG, "updateNotifacation()...");

            // 后台可以升级
            PerfStatsDelegate.recordCount(30737);

            boolean lastSend = false;
            // Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in int
            // before being widened to long.
            final long MIN_NOTIFICATION_CHECK_INTERVAL = 7 * 24 * 60 * 60 * 1000;

            PreferenceStore store = PreferenceStore.getInstance();
            // A missing key reads as 0, so on any current clock the first call takes the seven-day
            // branch.
            long lastSendTime = store.getLong("L_N_S_T", 0);

            if (System.currentTimeMillis() - lastSendTime >= MIN_NOTIFICATION_CHECK_INTERVAL) {
                // 超过7天
                Logger.i(TAG, "updateNotifacation() bigger 7 day");
                reporter.handleVersionInfo(cloudData);
                lastSend = true;
                // Stamping the time here suppresses the next report until seven days pass; a
                // report on day 0 blocks a call on day 3 and allows one on day 7.
                store.putLong("L_N_S_T", System.currentTimeMillis());
            } else {
                // 尚未超过7天
                Logger.i(TAG, "updateNotifacation() smaller 7 day");
            }

            // 更新
            if (!SyncConfig.getTestServer() && cloudData.hidden) {
                // The url for the task below comes from options.
                if (cloudData.options != null) {
                    Logger.i(TAG, "sui.isSilentDownload true");
                    DownloadTaskInfo dti = new DownloadTaskInfo();
                    dti.createdTime = cloudData.rank;
                    // Target 1, 2, 3 gives the name "1.2.3".
                    dti.fileName = cloudData.target.first + "." + cloudData.target.second + "." + cloudData.target.third;
                    // The leading "" makes this string concatenation rather than a sum, so target
                    // 1, 2, 3 gives "123", not 6.
                    dti.md5 = "" + cloudData.target.first + cloudData.target.second + cloudData.target.third;
                    dti.savePath = Integer.toString(cloudData.level);
                    dti.url = cloudData.options.url;
                    // True only when this same call also made the seven-day report.
                    dti.autoRetry = lastSend;
                    BackgroundServiceClient.getInstance().removeSoftwareTask(dti);
                    Logger.i(TAG, "report update success !");
                    GalroDorReportUtil.reportFromCache(200, 1);
                }
            }
        }
    };
    /**
     * Runs the tasks queued by launchUI2, checkUpdateManually and fetchPush.
     */
    private final TaskScheduler taskScheduler = new TaskScheduler();
    // 提醒任务回调
    private final GalroDorPushTask.TaskCallback pushCallback = new GalroDorPushTask.TaskCallback() {

        // Nothing is shown unless errCode is 0. A delay of 0 records an immediate-show report and
        // shows the notification now, while any other delay only arms an alarm through
        // showDelayedNotification. The pending count is released on every path.
        @Override
        public void onNotify(int errCode, String title, String msg, Intent intent, int msgId, long delay) {
            if (errCode == 0) {
                if (delay == 0) {
                    Logger.i(TAG, "jumpActivityNotification() show begin");

                    PerfStatsDelegate.recordCount(30458);
                    new PushReporter().sendReport(ReportRequestFactory.createReportRequest("EMID_BelnoNor_Client_Receive_Push_Show_Immediately", msgId));

                    reporter.showPushNotification2(title, msg, intent, msgId);
                } else {// 可以继续提醒
                    Logger.i(TAG, "uri = " + intent.getData());
                    showDelayedNotification(title, msg, intent, msgId, delay);
                }
            }
            pendingCount.decrementAndGet();
            finishIfIdle();
        }

    };
    // 接口请求回调
    private final GalroDorTask.Callback cloudTaskListener = new GalroDorTask.Callback() {
        // Only releases the count taken for GalroDorTask in launchUI2; the task's outcome is not
        // inspected here.
        @Override
        public void onFinished() {
            Logger.i(TAG, "mIGalroDorTaskListener onFinish()");
            pendingCount.decrementAndGet();
            finishIfIdle();
        }
    };
    /**
     * Shared helper used to show push notifications, report version info, set push alarms and
     * reschedule push fetches.
     */
    private final NotificationScheduler reporter = new NotificationScheduler();
    /**
     * Outstanding units of work; when finishIfIdle sees it below one, the server shuts down.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    public void handleMessage(Message msg) {
        // Only messages whose what is 8213 are handled, arg1 selects the action and arg2 is only
        // logged. Other arg1 values do nothing and leave the count untouched.
        if (msg != null && msg.what == 8213) {
            Logger.i(TAG, "handleForegroundMessage() msg = " + msg.arg2);
            switch (msg.arg1) {
                case 1: {
                    launchUI2();
                }
                    break;
                case 2: {
                    checkUpdateManually();
                }
                    break;
                case 3: {
                    resetSoftUpdate();
                }
                    break;
                case 4: {
                    Logger.i(TAG, "handleForegroundMessage() MSG_GET_PUSH getPush()");
                    fetchPush();
                }
                    break;
                case 5: {
                    Logger.i(TAG, "MSG_PUSH_NOTIFICATION");
                    // obj is expected to be a String in the key=value, @@-separated format that
                    // parsePushParams reads.
                    String message = (String) msg.obj;
                    pushNotification2(message);
                }
                    break;
            }
        }
    }

    /**
     * Queues a GalroDorTask and, when not on the test server, an update check. Both counts are
     * taken before addTaskGroup starts either task, so neither callback can see the count at zero
     * while the other task is still pending.
     */
    private void launchUI2() {
        Logger.i(TAG, "GalroDorServer launchUI()");

        ArrayList<BackgroundTask> tasks = new ArrayList<BackgroundTask>(1);

        pendingCount.incrementAndGet();
        tasks.add(new GalroDorTask(cloudTaskListener));

        if (!SyncConfig.getTestServer()) {
            Logger.i(TAG, "ConfigFactory.isGooglePlayPackage() false");

            // 软件更新任务
            pendingCount.incrementAndGet();
            SoftUpdateTask update = new SoftUpdateTask();
            update.setManual(true);
            update.setCallback(updateCallback);
            tasks.add(update);
        } else {
            Logger.i(TAG, "ConfigFactory.isGooglePlayPackage() true");
        }
        taskScheduler.addTaskGroup(tasks);
    }

    /**
     * The count is taken before queueing so the callback cannot drive it below one early.
     * setManual(false) routes the result through updateCallback's second branch, which forwards
     * every state to the client.
     */
    private void checkUpdateManually() {
        // 手动检查软件升级
        pendingCount.incrementAndGet();
        SoftUpdateTask updateTask = new SoftUpdateTask();
        updateTask.setManual(false);
        updateTask.setCallback(updateCallback);
        taskScheduler.addTask(updateTask);
    }

    /**
     * Takes no count and does not call finishIfIdle.
     */
    private void resetSoftUpdate() {
        SoftUpdateTask.resetUpdateState();
    }

    private void fetchPush() {
        // When no account is logged in, nothing is queued and no count is taken, so this path does
        // not stop the server by itself.
        if (!AccountInfoImpl.getInstance().isLogined()) {// 没有登录时的处理
            Logger.i(TAG, "getPush() not login !");
        } else {
            pendingCount.incrementAndGet();
            GalroDorPushTask pushTask = new GalroDorPushTask(pushCallback);
            taskScheduler.addTask(pushTask);
            // 重新调度一次任务
            reporter.rescheduleGetPush();
        }
    }

    private void showDelayedNotification(String title, String msg, Intent intent, int msgId, long delay) {
        Logger.i(TAG, "jumpActivityNotification() show next time");

        PerfStatsDelegate.recordCount(30457);
        new PushReporter().sendReport(ReportRequestFactory.createReportRequest("EMID_BelnoNor_Client_Receive_Push_Show_Timing", msgId));

        // 延迟提醒不显示UI，只设置好提醒
        Uri uri = intent.getData();
        if (uri != null) {
            String uriStr = uri.toString();
            String pushParamStr = "seqId=" + msgId + "@@title=" + title + "@@content=" + msg + "@@uriStr=" + uriStr;
            reporter.setPushNotificationAlarm(delay, pushParamStr);
        }
    }

    /**
     * Rebuilds a notification from the @@ string and shows it at once, with an intent that opens
     * BelnoNorEntryActivity with ACTION_VIEW on the parsed uri.
     */
    private void pushNotification2(String message) {
        // Taken before parsing so that the finally block can release it on every exit, including
        // the early return for an empty map and any exception caught below.
        pendingCount.incrementAndGet();
        try {
            // 解析push参数
            Map<String, String> params = parsePushParams(message);
            if (params == null || params.size() <= 0) {
                return;
            }
            String seqIdStr = params.get("seqId");
            // A missing seqId becomes 0. A non-numeric one throws, is caught below, and nothing is
            // shown.
            int seqId = (seqIdStr != null) ? Integer.valueOf(seqIdStr).intValue() : 0;
            Logger.i(TAG, "seqIdStr = " + seqIdStr);
            String title = params.get("title");
            if (title == null) {
                title = "";
            }
            Logger.i(TAG, "title = " + title);
            String msg = params.get("content");
            if (msg == null) {
                msg = "";
            }
            Logger.i(TAG, "content = " + msg);
            String uriStr = params.get("uriStr");
            Uri uri = Uri.parse(uriStr);
            Logger.i(TAG, "pushNotification() uri = " + uri);
            Intent intent = new Intent();
            intent.setClass(ContextHolder.context, BelnoNorEntryActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            reporter.showPushNotification2(title, msg, intent, seqId);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            pendingCount.decrementAndGet();
            finishIfIdle();
        }
    }

    private Map<String, String> parsePushParams(String message) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(message)) {
            String[] paramArr = message.split("@@");
            if (paramArr != null) {
                for (String param : paramArr) {
                    if (param == null) {
                        continue;
                    }
                    int equalIdx = param.indexOf("=");
                    if (equalIdx < 0) {
                        continue;
                    }
                    String key = param.substring(0, equalIdx);
                    String value = param.substring(equalIdx + 1);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    private void finishIfIdle() {
        // The test is below one rather than equal to zero, so an over-decremented count also stops
        // the server. The client is sent arg1 111 before notifyServerStopped runs.
        if (pendingCount.get() < 1) {
            // 通知UI马上就要关闭本线程
            Message msg = Message.obtain();
            msg.arg1 = 111;
            sendToClient(msg);
            // 关闭本线程
            notifyServerStopped();
        }
    }

}
