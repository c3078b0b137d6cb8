/*
 * Runs background work behind message type 8194: a start-up batch (a GalroDorTask plus, off the
 * test server, an automatic update check), manual update checks, push fetching and display, and
 * clearing the update cache. pendingCount ties these together: each queued task or alarm-driven
 * display raises it first, and each completion lowers it and calls finishIfIdle. finishIfIdle
 * tells the client and stops the server once nothing is pending. Automatic update results become a
 * notification shown at most once per seven days. Pushes with a later show time are encoded into
 * one string for an alarm, which pushNotification decodes with parseParams.
 */
package com.tencent.qqpim.service.background;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpim.promotion.model.PromotionData;
import com.tencent.belnonor.jumpcontroller.BelnoNorEntryActivity;
import com.tencent.qqpim.notice.NotificationScheduler;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.service.background.cloud.PushReporter;
import com.tencent.qqpim.service.background.cloud.ReportRequestFactory;
import com.tencent.qqpim.service.background.model.DownloadTaskInfo;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.qqpim.service.background.task.CheckUpdateTask;
import com.tencent.qqpim.service.background.task.GalroDorTask;
import com.tencent.qqpim.service.background.task.PushTask;
import com.tencent.qqpim.service.background.task.TaskScheduler;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * 服务器端服务器处理类 主要提供以下功能 1软件升级 2推送 3云端命令执行
 * 
 */
public class GalroDorServer extends BaseBackServer {

    // 表示有多少个任务没有完成
    private int pendingCount;

    /**
     * 检查软件更新结果回调
     */
    private final CheckUpdateTask.UpdateCallback	updateListener = new CheckUpdateTask.UpdateCallback() {
        // Automatic checks act only on status 2, sending it to the client, and on status 1, which
        // becomes a throttled notification. Manual checks send statuses 1 to 4 to the client, with
        // the package data for 1 and 2 and only the code for 3 and 4.
        @Override
        public void onFinish(boolean isAutoCheck, int status, PromotionData packageInfoDTO) {
            // 处理检查软件更新结果
            if (isAutoCheck) {
                Logger.d("GalroDorServer", "auto update callback");
                // 自动检测
                switch (status) {
                    case 2:
                        // 强制升级
                        sendWithObject(2, packageInfoDTO);
                        break;
                    case 1:
                        updateNotification(packageInfoDTO);
                        break;
                    default:
                        break;
                }
            } else {
                Logger.d("GalroDorServer", "manual update callback");
                // 手动检测
                switch (status) {
                    case 1:
                        Logger.d("GalroDorServer", "updateCmdReturn() CAN_UPDATE");
                        sendWithObject(1, packageInfoDTO);
                        break;
                    case 3:
                        Logger.d("GalroDorServer", "updateCmdReturn() NO_NEED_UPDATE");
                        sendWithArg1(3);
                        break;
                    case 2:
                        Logger.d("GalroDorServer", "updateCmdReturn() FORCE_UPDATE");
                        sendWithObject(2, packageInfoDTO);
                        break;
                    case 4:
                        Logger.d("GalroDorServer", "updateCmdReturn() NETWORK_ERR");
                        sendWithArg1(4);
                        break;
                    default:
                        break;
                }
            }
            // Runs for every status, unhandled ones included, so any result releases this task's
            // share of the counter.
            pendingCount--;
            finishIfIdle();
        }

        /**
         * 软件更新提示
         * 
         * @param procotolInfo
         */
        private void updateNotification(final PromotionData procotolInfo) {
            Logger.d("GalroDorServer", "updateNotifacation()...");
            PerfStatsDelegate.recordCount(30737);
            SettingsStore settingsStore = PreferenceStore.getSettings();

            // L_N_S_T holds the time of the last update notice in milliseconds; the default 0
            // makes the first check always count as overdue.
            long upLastTime = settingsStore.getLong("L_N_S_T", 0);
            // isAutoRetry becomes true only when a notice is shown in this call, and is copied
            // into the download task removed below.
            boolean isAutoRetry = false;
            // 距上次提示已满7天
            if ((System.currentTimeMillis() - upLastTime) >= 604800000L) {
                // 604800000 ms is 7 × 24 × 3600 × 1000, so a notice shown six days ago blocks a
                // new one, while one eight days ago allows it and resets the stamp.
                Logger.d("GalroDorServer", "updateNotifacation() bigger 7 day");
                isAutoRetry = true;
                pushNotifier.handleVersionInfo(procotolInfo);
                // 发送通知之后重新计算时间
                settingsStore.setLong("L_N_S_T",
                        (System.currentTimeMillis()));
            } else {
                isAutoRetry = false;
                Logger.d("GalroDorServer", "updateNotifacation() smaller 7 day");
            }
            // 不是测试环境，查看收到的通知是否需要屏蔽
            if (!SyncConfig.getTestServer()) {
                // 收到屏蔽升级的消息后删除下载任务
                if (procotolInfo.hidden && procotolInfo.options != null) {
                    // For target 5.2.100, fileName becomes "5.2.100" and md5 becomes "52100". The
                    // leading "" forces string concatenation instead of integer addition, which
                    // would give 107.
                    DownloadTaskInfo downloadTaskEntity = new DownloadTaskInfo();
                    downloadTaskEntity.createdTime = procotolInfo.rank;
                    downloadTaskEntity.fileName = procotolInfo.target.major + "." + procotolInfo.target.minor
                            + "." + procotolInfo.target.build;
                    downloadTaskEntity.md5 = "" + procotolInfo.target.major + procotolInfo.target.minor
                            + procotolInfo.target.build;
                    downloadTaskEntity.savePath = Integer.toString(procotolInfo.level);
                    downloadTaskEntity.url = procotolInfo.options.url;
                    downloadTaskEntity.autoRetry = isAutoRetry;
                    BackgroundServiceClient.getInstance().removeSoftwareTask(
                            downloadTaskEntity);
                }
            }

        }

    };

    /**
     * 跳转通知处理接口
     */
    private final PushTask.NotificationListener	jumpListener = new PushTask.NotificationListener() {
        @Override
        public void onJumpNotification(String title, String content, Intent jumpIntent, int seqId,
                long showTime) {
            // A showTime of 0 shows the notice now; any other value is passed on to set an alarm
            // for later display.
            if (showTime == 0) {
                // 立即显示通知
                Logger.i("GalroDorServer", "jumpActivityNotification() show begin");
                PerfStatsDelegate.recordCount(30458);

                PushReporter reporter = new PushReporter();
                reporter.sendReport(ReportRequestFactory.createReportRequest(
                        "EMID_BelnoNor_Client_Receive_Push_Show_Immediately", seqId));

                pushNotifier.showPushNotification(title, content, jumpIntent, seqId);
            } else {

                Logger.i("GalroDorServer", "uri = " + jumpIntent.getData());
                // 设置一个将来显示通知即可。
                showNextTimeNotification(title, content, jumpIntent, seqId, showTime);
            }
            // Both branches reach this decrement, so a push is counted done once shown or
            // scheduled.
            pendingCount--;
            finishIfIdle();
        }
    };

    /**
     * 任务调度器
     */
    private final TaskScheduler taskScheduler = new TaskScheduler();

    /**
     * 通知调度器
     */
    private final NotificationScheduler pushNotifier = new NotificationScheduler();

    /**
     * 处理消息
     */
    @Override
    public void handleMessage(Message msg) {

        if (msg == null) {
            // 消息体为空
            return;
        }
        // 判断消息类型
        if (msg.what == 8194) {
            // 属于该服务器消息

            Logger.i("GalroDorServer", "handleForegroundMessage() msg = " + msg.arg2);

            // Values outside 1 to 5 do nothing and leave pendingCount unchanged.
            switch (msg.arg1) {
                case 1:
                    // 开始服务器端初始化命令执行
                    launchUI();
                    break;
                case 2:

                    // 开始手动软件升级
                    startManualUpdate();

                    break;
                // Clearing the cache queues no task and touches no counter, so this action never
                // stops the server by itself.
                case 3:
                    // 清除软件升级缓存
                    resetUpdateState();
                    break;
                case 4:
                    Logger.d("GalroDorServer", "handleForegroundMessage() MSG_GET_PUSH getPush()");
                    getPush();
                    break;
                case 5:
                    Logger.i("GalroDorServer", "MSG_PUSH_NOTIFICATION");
                    // msg.obj is expected to be a string in the format built by
                    // showNextTimeNotification.
                    pushNotification((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * 开始服务器端初始化命令执行
     */
    private void launchUI() {

        Logger.d("GalroDorServer", "GalroDorServer launchUI()");

        ArrayList<BackgroundTask> list = new ArrayList<BackgroundTask>(1);

        // Both increments happen before addTaskGroup, so the count already covers every task in
        // the group when any of them reports back. With the update check included, the count rises
        // by 2.
        pendingCount++;
        // 添加主要的命令task
        list.add(new GalroDorTask(cloudTaskListener));
        // 是否需要检查更新
        if (!SyncConfig.getTestServer()) {
            Logger.i("GalroDorServer", "没有屏蔽软件升级");
            pendingCount++;
            CheckUpdateTask updateTask = new CheckUpdateTask();
            // 设置为自动检查版本升级
            updateTask.setAutoCheck(true);
            updateTask.setCallback(updateListener);
            list.add(updateTask);
        } else {
            Logger.i("GalroDorServer", "屏蔽了软件升级");
        }

        taskScheduler.addTaskGroup(list);
    }

    /**
     * 处理开始手动软件升级
     */
    private void startManualUpdate() {
        // Matched by the single decrement at the end of updateListener.onFinish.
        pendingCount++;
        CheckUpdateTask updateTask = new CheckUpdateTask();
        // 设置为手动检查版本升级
        updateTask.setAutoCheck(false);
        updateTask.setCallback(updateListener);
        taskScheduler.addTask(updateTask);
    }

    /**
     * 清除软件升级缓存
     */
    private void resetUpdateState() {
        // 清除软件升级缓存
        CheckUpdateTask.clearUpdateCache();
    }

    /**
     * 获取服务器端推送消息
     */
    private void getPush() {
        // Matched by the decrement in jumpListener; the next fetch alarm is set right away,
        // without waiting for this fetch to finish.
        pendingCount++;
        // 得到服务器端的推送
        PushTask pushTask = new PushTask(jumpListener);
        // 添加任务推送任务
        taskScheduler.addTask(pushTask);
        // 设置下次获取Push的闹铃
        pushNotifier.rescheduleGetPush();
    }

    private void showNextTimeNotification(String title, String content, Intent jumpIntent,
            int seqId,
            long showTime) {
        Logger.i("GalroDorServer", "jumpActivityNotification() show next time");
        PerfStatsDelegate.recordCount(30457);

        PushReporter reporter = new PushReporter();
        reporter.sendReport(ReportRequestFactory.createReportRequest(
                "EMID_BelnoNor_Client_Receive_Push_Show_Timing", seqId));
        // 解析跳转连接
        Uri uri = jumpIntent.getData();
        // Only a jump intent with a URI is stored; with none, no alarm is set and the notice is
        // not kept.
        if (uri != null) {
            String uriStr = uri.toString();
            // 构造需要存入的内容, 整个内容由4部分组成
            StringBuffer sbContent = new StringBuffer();
            // For seqId 7, title Hi and content New, this builds
            // "seqId=7@@title=Hi@@content=New@@uriStr=" followed by the URI text. parseParams
            // splits that form back apart.
            sbContent.append("seqId=");
            sbContent.append(seqId);
            sbContent.append("@@");

            sbContent.append("title=");
            sbContent.append(title);
            sbContent.append("@@");

            sbContent.append("content=");
            sbContent.append(content);
            sbContent.append("@@");

            sbContent.append("uriStr=");
            sbContent.append(uriStr);
            // 设置到时显示通知的闹铃
            pushNotifier.setPushNotificationAlarm(showTime, sbContent.toString());
        }
    }

    /**
     * 接收到闹铃后显示通知
     * 
     * @param params
     */
    private void pushNotification(String params) {
        // Raised on entry and lowered in finally, so every exit (empty map, bad number or success)
        // restores the count and still runs finishIfIdle.
        pendingCount++;
        try {
            // parse
            Map<String, String> map = parseParams(params);
            // parseParams never returns null; an empty or unparseable string gives an empty map
            // and no notice.
            if (map == null || map.size() <= 0) {
                return;
            }

            String s = map.get("seqId");
            int seqId = 0;
            if (s != null) {
                // A seqId that is not a number throws here; the Throwable catch absorbs it and no
                // notice is shown.
                seqId = Integer.valueOf(s);
            }

            Logger.i("GalroDorServer", "seqIdStr = " + s);

            String title = map.get("title");
            // parseParams drops empty values, so this default covers both an absent and an empty
            // title.
            if (title == null) {
                title = "";
            }

            Logger.i("GalroDorServer", "title = " + title);

            String content = map.get("content");
            if (content == null) {
                content = "";
            }

            Logger.i("GalroDorServer", "content = " + content);

            String uriStr = map.get("uriStr");
            Uri uri = Uri.parse(uriStr);

            Logger.i("GalroDorServer", "pushNotification() uri = " + uri);

            Intent intent = new Intent();
            // Only the URI was stored, so the jump intent is rebuilt around BelnoNorEntryActivity
            // with ACTION_VIEW; nothing else from the original intent is carried over.
            intent.setClass(ContextHolder.context, BelnoNorEntryActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            pushNotifier.showPushNotification(title, content, intent, seqId);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            pendingCount--;
            finishIfIdle();
        }
    }

    /**
     * 解析参数
     * 
     * @param params String
     * @return Map<String, String> 得到参数的Map对象
     */
    private Map<String, String> parseParams(String params) {
        // Always returns a map, empty when params is null or empty.
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            // 使用@@分割
            String[] array = params.split("@@");
            if (array != null) {
                for (String e : array) {
                    // 使用=分割
                    if (e != null) {
                        // Splitting at the first = keeps later = signs in the value, so a URI
                        // query such as x=1 survives. Pieces with no =, an empty key or an empty
                        // value are skipped, and a repeated key overwrites the earlier one.
                        int index = e.indexOf("=");
                        if (index >= 0) {
                            String key = e.substring(0, index);
                            String value = e.substring(index + 1);
                            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                            } else {
                                map.put(key, value);
                            }
                        }
                    }

                }
            }
        }
        return map;
    }

    /**
     * 如果服务执行完成,关闭服务器
     */
    private void finishIfIdle() {
        // 服务器停止
        if (pendingCount < 1) {
            // 表示任务已经完成
            Message msg = Message.obtain();
            // The client gets this completion message before the server reports itself stopped.
            msg.arg1 = 110;
            sendToClient(msg);
            notifyServerStopped();
        }
    }

    /**
     * 检测云端命令请求接口
     */
    private final GalroDorTask.GalroDorListener	cloudTaskListener = new GalroDorTask.GalroDorListener() {
        // This is the single decrement for the GalroDorTask added in launchUI.
        @Override
        public void onFinish() {
            // After this decrement, the start-up batch is done only once any automatic update
            // check has also reported.
            Logger.d("GalroDorServer", "mIGalroDorTaskListener onFinish()");
            pendingCount--;
            finishIfIdle();
        }
    };
}
