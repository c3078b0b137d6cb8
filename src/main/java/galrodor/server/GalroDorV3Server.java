/*
 * Background server that turns incoming messages into queued cloud-command, push and
 * software-update tasks, and handles the results of those tasks. handleMessage filters on the
 * message code and dispatches on arg1. Each action builds ServiceTask objects, counts them in
 * pendingTaskCount and adds them to updateQueue while holding the instance lock. Two listener
 * fields receive results. jumpActivityCallback shows a push notification now or records it for
 * later. softUpdateCallback reports update codes through sendArg and may raise an update
 * notification or start a download when Wi-Fi is available. shouldShowUpdatePrompt limits those
 * prompts through shared preferences.
 */
package galrodor.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import app.AppContext;
import app.alarm2.NotificationScheduler;
import config.SyncEnvironment;
import app.install.report2.ServiceTask;
import app.install.report2.TaskQueue;
import app.recommend.fetch.SharkNetworkManager;
import account.AccountInfo2;
import app.report2.SoftUseUploadController;
import feature.flag.SystemFeatures;
import prefs.SharedPrefsSettings;
import softupdate.check.SoftUpdateInstallCheck;

import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;
import com.tencent.belnonor.jumpcontroller.BelnoNorEntryActivity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.belnonor.service.background.protocol.PushReportSender;
import com.tencent.belnonor.service.background.protocol.PushRequestBuilder;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GalroDorV3Server extends BackgroundServer {

    /**
     * The one queue shared by every action; every addition happens inside synchronized (this), so
     * launch, manual and push requests are added as whole batches.
     */
    private final TaskQueue updateQueue = new TaskQueue();

    /**
     * Static, so it is shared by every instance in the process: once the first push-channel
     * message arrives, later ones return early for the rest of the process lifetime.
     */
    private static boolean pushChannelStarted = false;

    /**
     * Counts tasks created but not yet finished. Each task-building method increments it before
     * queuing, and jumpActivityCallback, softUpdateCallback and the finally block of
     * pushNotification2 decrement it.
     */
    private AtomicInteger pendingTaskCount = new AtomicInteger(0);

    @Override
    public void handleMessage(Message _msg) {
        // Only messages whose what equals 8213 are handled; arg1 picks the action, and arg2 is
        // only logged except in case 1.
        if (_msg != null && _msg.what == 8213) {
            FileLog.logInfo("CloudCmdV3Server", "handleForegroundMessage() msg = " + _msg.arg2);
            switch (_msg.arg1) {
                // MSG_SHARK_PUSH_CHANNEL
                case 1:
                    if (pushChannelStarted) {
                        return;
                    }
                    // The flag is set before arg2 is checked, so a first channel message with any
                    // arg2 other than 100 still uses it up, and launchUI2 will not run for a later
                    // message.
                    pushChannelStarted = true;
                    if (_msg.arg2 == 100) {
                        FileLog.logInfo("CloudCmdV3Server", "GalroDorV3Server.MSG_SHARK_PUSH_CHANNEL");
                        launchUI2();
                    }
                    break;
                // Queues a manual, non-silent update check without consulting isGooglePlay, unlike
                // case 6.
                case 2: {
                    updateManual2();
                    break;
                }
                case 3: {
                    stopUpdate();
                    break;
                }
                // MSG_GET_PUSH
                case 4: {
                    FileLog.logInfo("CloudCmdV3Server", "handleForegroundMessage() MSG_GET_PUSH getPush()");
                    getPush2();
                    break;
                }
                // MSG_PUSH_NOTIFICATION
                case 5: {
                    FileLog.logInfo("CloudCmdV3Server", "MSG_PUSH_NOTIFICATION");
                    Object obj = _msg.obj;
                    // Only a String payload is accepted; any other object is dropped without a
                    // log.
                    if (obj != null && String.class.isInstance(obj)) {
                        String params = (String) obj;
                        pushNotification2(params);
                    }
                    break;
                }
                case 6: {
                    manualMarketUpdate();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * 启动时排队本地云控、push检查和软件更新任务
     */
    private void launchUI2() {
        FileLog.logInfo("CloudCmdV3Server", "GalroDorServer launchUI()");
        // Capacity 3 matches the most tasks this method adds: local command, push check and soft
        // update.
        final ArrayList<ServiceTask> taskList = new ArrayList<ServiceTask>(3);
        addLocalCmd(taskList);
        // The push check is added only while the package is in the foreground; a launch in the
        // background queues at most the local command and the update task.
        if (!ProcessUtils.isPackageInBackground(AppContext.context.getPackageName())) {
            addPushCheck(taskList);
        }
        addSoftUpdateCmd(taskList);
        // The batch is built outside the lock and enqueued in one call, so its tasks stay adjacent
        // and in the order local command, push check, update.
        synchronized (this) {
            updateQueue.enqueueAll(taskList);
        }
    }

    private void addLocalCmd(final List<ServiceTask> _taskList) {
        // Counted before the task is created, like every other task-building method here.
        pendingTaskCount.incrementAndGet();
        final GalroDorCustomTask cmdTask = new GalroDorCustomTask();
        _taskList.add(cmdTask);
    }

    private void addSoftUpdateCmd(List<ServiceTask> _taskList) {
        // 如果是Google Play，则不检查版本更新
        if (!SyncEnvironment.isGooglePlay()) {
            FileLog.logInfo("CloudCmdV3Server", "ConfigFactory.isGooglePlayPackage() false");
            pendingTaskCount.incrementAndGet();
            // Callers pass different flags: launch (true, true), manualMarketUpdate (false, true)
            // and updateManual2 (false, false). softUpdateCallback branches on the _isSilent it
            // gets back.
            final SoftUpdateTask suTask = new SoftUpdateTask(true, true);
            suTask.setListener(softUpdateCallback);
            _taskList.add(suTask);
        } else {
            FileLog.logInfo("CloudCmdV3Server", "ConfigFactory.isGooglePlayPackage() true");
        }
    }

    /**
     * 手动检查更新，Google Play 包不检查
     */
    private void manualMarketUpdate() {
        if (SyncEnvironment.isGooglePlay()) {
            FileLog.logError("CloudCmdV3Server", "google market...");
            return;
        }
        // Counted only after the isGooglePlay check, so an early return leaves the count
        // unchanged.
        pendingTaskCount.incrementAndGet();
        final SoftUpdateTask suTask = new SoftUpdateTask(false, true);
        suTask.setListener(softUpdateCallback);
        final ArrayList<ServiceTask> taskList = new ArrayList<ServiceTask>(1);
        taskList.add(suTask);
        synchronized (this) {
            updateQueue.enqueueAll(taskList);
        }
    }

    /**
     * 手动更新，非静默
     */
    private void updateManual2() {
        FileLog.logInfo("CloudCmdV3Server", "updateManual()");
        pendingTaskCount.incrementAndGet();
        final SoftUpdateTask suTask = new SoftUpdateTask(false, false);
        suTask.setListener(softUpdateCallback);
        synchronized (this) {
            updateQueue.enqueue(suTask);
        }
    }

    private void stopUpdate() {
        SoftUpdateTask.setHttpDebug();
    }

    /**
     * 获取push
     */
    private void addPushCheck(List<ServiceTask> _taskList) {
        pendingTaskCount.incrementAndGet();
        // The constructor with the extra true flag is used only from the launch path; getPush2
        // uses the shorter one.
        final GalroDorPushTask cmdTask = new GalroDorPushTask(AppContext.context, true, jumpActivityCallback);
        // Notice state is reset when the check is queued, before the task runs.
        NotificationScheduler.resetNoticeState();
        _taskList.add(cmdTask);
    }

    private void getPush2() {
        // Fetching push requires a logged-in account; otherwise nothing is queued and the count is
        // unchanged.
        if (!AccountInfo2.getInstance().isLogined()) {
            FileLog.logInfo("CloudCmdV3Server", "getPush() not login !");
            return;
        }
        pendingTaskCount.incrementAndGet();
        final GalroDorPushTask cmdTask = new GalroDorPushTask(AppContext.context, jumpActivityCallback);
        synchronized (this) {
            updateQueue.enqueue(cmdTask);
        }
        // Reset happens after the enqueue and outside the lock.
        NotificationScheduler.resetNoticeState();
    }

    private void showPushLater(String _title, String _content, Intent _jumpIntent, int _seqId, long _result_t) {
        FileLog.logInfo("CloudCmdV3Server", "jumpActivityNotification() show next time");
        SoftUseUploadController.reportCount(30457, false);
        PushReportSender push_s_showLaterSender = new PushReportSender();
        // The show-later report is sent before the Uri check, so it goes out even when nothing is
        // then recorded.
        push_s_showLaterSender.report2(PushRequestBuilder.createRequest(
                "EMID_BelnoNor_Client_Receive_Push_Show_Timing", _seqId,
                SharkNetworkManager.getInstance().getGuidLegacy()));
        Uri uri = _jumpIntent.getData();
        if (null == uri) {
            FileLog.logError("CloudCmdV3Server", "uri == null");
            return;
        }
        // The record joins key=value pairs with @@ using the same keys that parsePushParams reads,
        // e.g. seqId 7 and title Hi give seqId=7@@title=Hi@@content=...@@uriStr=....
        NotificationScheduler.recordNoticeEvent(_result_t, "seqId=" + _seqId + "@@title=" + _title + "@@content="
                + _content + "@@uriStr=" + uri.toString());
    }

    /**
     * 显示获得push有关
     */
    private void pushNotification2(String paramsStr) {
        // Incremented on entry and decremented in finally, so the count balances even when parsing
        // or display throws.
        pendingTaskCount.incrementAndGet();
        try {
            HashMap<String, String> paramsMap = parsePushParams(paramsStr);
            if (paramsMap != null && paramsMap.size() > 0) {
                // 取seqId
                String seqIdStr = paramsMap.get("seqId");
                int seqId = 0;
                if (seqIdStr != null) {
                    // A missing seqId stays 0; a non-numeric one throws NumberFormatException,
                    // which the catch below absorbs, and then no notification is shown.
                    seqId = Integer.valueOf(seqIdStr);
                }
                FileLog.logInfo("CloudCmdV3Server", "seqIdStr = " + seqIdStr);
                // 取title
                String title = paramsMap.get("title");
                // A missing title or content becomes an empty string rather than null before
                // display.
                if (title == null) {
                    title = "";
                }
                FileLog.logInfo("CloudCmdV3Server", "title = " + title);
                // 取content
                String content = paramsMap.get("content");
                if (content == null) {
                    content = "";
                }
                FileLog.logInfo("CloudCmdV3Server", "content = " + content);
                // 取uri
                String uriStr = paramsMap.get("uriStr");
                Uri uri = Uri.parse(uriStr);
                FileLog.logInfo("CloudCmdV3Server", "pushNotification() uri = " + uri);

                // Builds an explicit Intent to BelnoNorEntryActivity with ACTION_VIEW and the
                // parsed Uri as its data.
                NotificationScheduler.showPushWithIntent(title, content, new Intent().setClass(AppContext.context,
                        BelnoNorEntryActivity.class).setAction(Intent.ACTION_VIEW).setData(uri), seqId);
            }
        } catch (Throwable _t) {
            _t.printStackTrace();
        } finally {
            pendingTaskCount.decrementAndGet();
        }
    }

    /**
     * 解析push下来的参数
     */
    private HashMap<String, String> parsePushParams(String paramsStr) {
        // Null or empty input yields an empty map, which pushNotification2 treats as nothing to
        // show.
        if (TextUtils.isEmpty(paramsStr)) {
            return new HashMap<String, String>(0);
        }
        // Example: "seqId=7@@title=Hi@@uriStr=x" splits into three pairs and yields {seqId=7,
        // title=Hi, uriStr=x}.
        String[] splits = paramsStr.split("@@");
        HashMap<String, String> paramsMap = new HashMap<String, String>(splits.length);
        for (String kv : splits) {
            if (kv != null) {
                // Splits at the first '=', so a value may itself contain '=': "k=a=b" gives key k
                // and value a=b. Pairs without '=', or with an empty key or value, are dropped. A
                // repeated key keeps its last value.
                int pos = kv.indexOf("=");
                if (pos >= 0) {
                    String key = kv.substring(0, pos);
                    String value = kv.substring(pos + 1);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        paramsMap.put(key, value);
                    }
                }
            }
        }
        return paramsMap;
    }

    private final GalroDorPushTask.PushResultListener jumpActivityCallback = new GalroDorPushTask.PushResultListener() {
        @Override
        public void onResult3(int _pushGalroDorRet, String _title, String _content, String _jumpActivity,
                Intent _jumpIntent, int _seqId, long _result_t) {
            // Only result 0 leads to display; any other code only releases the pending count.
            if (_pushGalroDorRet == 0) {
                // A _result_t of 0 shows the notification now; any other value goes to
                // showPushLater and becomes the time passed to recordNoticeEvent.
                if (_result_t == 0) {
                    FileLog.logInfo("CloudCmdV3Server", "jumpActivityNotification() show begin");
                    SoftUseUploadController.reportCount(30458, false);
                    // 上报服务器，立即通知栏显示流程
                    PushReportSender push_s_showNowSender = new PushReportSender();
                    push_s_showNowSender.report2(PushRequestBuilder.createRequest(
                            "EMID_BelnoNor_Client_Receive_Push_Show_Immediately", _seqId,
                            SharkNetworkManager.getInstance().getGuidLegacy()));
                    NotificationScheduler.showPushNotification2(_title, _content, _jumpActivity, _jumpIntent, _seqId);
                } else {
                    FileLog.logInfo("CloudCmdV3Server", "uri = " + _jumpIntent.getData());
                    // 定时显示
                    showPushLater(_title, _content, _jumpIntent, _seqId, _result_t);
                }

            }
            // Runs for every result, shown or not, matching the increment made when the push task
            // was queued.
            pendingTaskCount.decrementAndGet();
        }
    };

    private final SoftUpdateTask.SoftUpdateListener softUpdateCallback = new SoftUpdateTask.SoftUpdateListener() {

        @Override
        public void onUpdateResult(boolean _isSilent, int _updateCode, SoftUpdateGalroDor _updateContent) {
            // Silent results come from the launch task; manual results come from updateManual2 and
            // manualMarketUpdate.
            if (_isSilent) {
                FileLog.logInfo("CloudCmdV3Server", "auto update callback");
                switch (_updateCode) {
                    // Silent CAN_UPDATE records the version, clears the stored update count and
                    // reports. It sends no arg, only a possible notification or download.
                    case 1000: {
                        SoftUpdateInstallCheck.recordCurrentVersionAsync();
                        SoftUpdateHelper.clearAppUpdateTimes();
                        SoftUseUploadController.reportCount(31168, false);
                        updateNotification(_updateContent);

                        break;
                    }

                    case 1001: {
                        SoftUpdateInstallCheck.recordCurrentVersionAsync();
                        sendArg(1001, _updateContent);
                        break;
                    }
                    // In silent mode every code other than 1000 and 1001, 1003 included, is
                    // reported as 1002.
                    default: {
                        FileLog.logError("CloudCmdV3Server", "NO_NEED_UPDATE");
                        sendArg(1002);
                        break;
                    }
                }
            } else {
                FileLog.logInfo("CloudCmdV3Server", "manual update callback");
                switch (_updateCode) {
                    case 1000: {
                        FileLog.logInfo("CloudCmdV3Server", "updateCmdReturn() CAN_UPDATE");
                        // 提示更新
                        SoftUpdateInstallCheck.recordCurrentVersionAsync();
                        // Manual CAN_UPDATE both sends the result and may raise the notification,
                        // which is also gated by shouldShowUpdatePrompt.
                        sendArg(1000, _updateContent);
                        updateNotification(_updateContent);
                        break;
                    }
                    case 1001: {
                        FileLog.logInfo("CloudCmdV3Server", "updateCmdReturn() FORCE_UPDATE");
                        SoftUpdateInstallCheck.recordCurrentVersionAsync();
                        sendArg(1001, _updateContent);
                        break;
                    }
                    case 1002: {
                        FileLog.logInfo("CloudCmdV3Server", "updateCmdReturn() NO_NEED_UPDATE");
                        // 无需更新
                        sendArg(1002);
                        break;
                    }
                    case 1003: {
                        FileLog.logInfo("CloudCmdV3Server", "updateCmdReturn() NETWORK_ERR");
                        // 网络错误
                        sendArg(1003);
                        break;
                    }

                    // Unknown manual codes send nothing, but the count below is still decremented.
                    default:
                        break;
                }
            }
            pendingTaskCount.decrementAndGet();
        }

        private void updateNotification(final SoftUpdateGalroDor _updateContent) {
            FileLog.logInfo("CloudCmdV3Server", "updateNotifacation()...");
            SoftUseUploadController.reportCount(30737, false);
            // The prompt gate runs first and writes its preferences when it passes, so the
            // notification and silent-download paths both use up one of the two prompts.
            boolean canCheckUpgrade = shouldShowUpdatePrompt(_updateContent);
            if (!canCheckUpgrade) {
                FileLog.logError("CloudCmdV3Server", "canCheckUpgrade false");
                return;
            }
            if (_updateContent.silentDownloadEnabled && (_updateContent.silentDownloadInfo != null)) {
                FileLog.logInfo("CloudCmdV3Server", "slient download true");
                // L_N_S_T is stamped before the isGooglePlay check, so it is written even when the
                // download is then skipped.
                SharedPrefsSettings.getInstance().putLong("L_N_S_T", System.currentTimeMillis());
                SoftUseUploadController.reportCount(31170, false);
                // Google Play 包不进行静默下载
                if (SyncEnvironment.isGooglePlay()) {
                    FileLog.logError("CloudCmdV3Server", "What the fuck, this is goole play market !!!");
                    return;
                }
                if (_updateContent.silentDownloadEnabled && _updateContent.silentDownloadInfo != null) {
                    if (SystemFeatures.isUnsupported()) {
                        long tmpLong = SharedPrefsSettings.getInstance().getLong("F_IS_T_T", 0L);
                        // On systems isUnsupported reports, the download waits 31 days after
                        // F_IS_T_T. Example: 10 days later gives a negative result and returns. An
                        // unset value of 0 gives a large positive result and goes on.
                        tmpLong = System.currentTimeMillis() - tmpLong - 1000L * 60 * 60 * 24 * 31;
                        if (tmpLong < 0) {
                            return;
                        }
                    }
                    FileLog.logInfo("CloudCmdV3Server", "sui.isSilentDownload true");

                    SoftwareUpdateArgs args = new SoftwareUpdateArgs();
                    args.fileSize = _updateContent.uiStyle;
                    // Example: pversion 3, cversion 2 and hotfix 1 give downloadUrl "3.2.1" and
                    // filePath "321".
                    args.downloadUrl = _updateContent.newVersion.pversion + "." + _updateContent.newVersion.cversion + "."
                            + _updateContent.newVersion.hotfix;
                    args.filePath = Integer.toString(_updateContent.newVersion.pversion) + _updateContent.newVersion.cversion
                            + _updateContent.newVersion.hotfix;
                    args.versionName = Integer.toString(_updateContent.newBuildNo);
                    args.packageName = _updateContent.silentDownloadInfo.packageName;
                    // true是静默下载
                    args.forceUpdate = true;
                    args.timestamp = _updateContent.timeStamp;
                    // The download request runs through the background service client and starts
                    // when Wi-Fi is available.
                    BackgroundServiceClient.getInstance().softwareUpdateWhenHasWifi(args);
                }
            } else {
                FileLog.logInfo("CloudCmdV3Server", "slient download false");
                // Without silent download info, a plain update notification is shown instead.
                NotificationScheduler.showUpdateNotification2(_updateContent);
            }
        }

    };

    /**
     * 同一版本最多提示两次，两次提示间隔至少7天
     */
    private boolean shouldShowUpdatePrompt(SoftUpdateGalroDor _suVersionCmd) {
        long dayInterval = 0;

        int times = 0;
        // Stored as "timestamp@@count" for the version last prompted.
        String str = SharedPrefsSettings.getInstance().getString("c_ap_ue_t_la_id", "");
        if (!TextUtils.isEmpty(str)) {
            String sa[] = str.split("@@");
            // Any value that does not split into exactly two parts counts as zero earlier prompts;
            // a non-numeric part throws NumberFormatException to the caller.
            if (sa.length == 2) {
                long ts = Long.parseLong(sa[0]);
                // Example: stored "500@@1" with timeStamp 500 gives times 1, so prompting may go
                // on; "500@@2" returns false. A different timeStamp keeps times at 0.
                if (ts == _suVersionCmd.timeStamp) {// 相同版本
                    times = Integer.valueOf(sa[1]);
                    if (times >= 2) { // 判断提示次数
                        return false;
                    }
                }
            }

        }

        boolean canCheckUpgrade = false;
        long lastTime = SharedPrefsSettings.getInstance().getLong("c_ap_ue_t_la", 0L);
        // Whole days by integer division: 6.9 days gives 6 and blocks the prompt. An unset last
        // time of 0 always passes. This one timestamp is shared across versions.
        dayInterval = (int) ((System.currentTimeMillis() - lastTime) / 1000 / 60 / 60 / 24);
        canCheckUpgrade = dayInterval >= 7;

        if (canCheckUpgrade) {
            SharedPrefsSettings.getInstance().putLong("c_ap_ue_t_la", System.currentTimeMillis());
            // On success it saves the current time and count+1, e.g. times 1 is stored as
            // "500@@2".
            str = _suVersionCmd.timeStamp + "@@" + (times + 1);
            SharedPrefsSettings.getInstance().putString("c_ap_ue_t_la_id", str);
        }
        return canCheckUpgrade;
    }

}
