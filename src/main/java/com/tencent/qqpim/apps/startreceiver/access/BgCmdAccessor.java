/*
 * Static entry point that sends background tasks and commands to the background service and
 * records why the background was started. Every send first holds or releases wake locks based on
 * network availability, then forwards a BgMsg through BgCommandClient. Completion callbacks are
 * kept by the TaskNotifier singleton, keyed by notify code. The two startup methods share the
 * LAST_TIME_AUTO_STARTUP_SHARK_SOURCE_TYPE preference, and both report through reportSourceType,
 * which reuses the command path.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcelable;

import app.alarm.BgCmdDayChecker;
import app.AppContext;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;
import app.taskcallback.TaskCallback;
import app.taskcallback.TaskNotifier;
import com.tencent.qqpim.common.sharknetwork.dao.SharkSourceType;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.WakeLockUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供访问任务的接口<br>
 * 注意，该类中的发送任务接口，除按特定键值的发送消息外，其余均执行异步操作<br>
 * 只返回异步请求发送结果，而非执行结果<br>
 * 执行结果通过{@link #registerCallback(int, TaskCallback)}返回<br>
 */
public final class BgCmdAccessor {

    /**
     * 请求后台任务管理进行工作<br>
     * @param cmd	  请求命令码<br>
     */
    @Deprecated
    public static void sendCommandWithParam(int cmd, Parcelable param) {
        // The same Parcelable travels twice, as the message's own param and wrapped inside
        // taskParam, so the receiver can read it from either place.
        BgTaskParam taskParam = new BgTaskParam.TaskParamBuilder().setParam(param).build();
        // With a network, the static lock and, when due, the soft-use lock are held so the device
        // stays awake for the work. Without one, both locks are released with false passed to
        // their record step.
        if(NetworkChecker.isNetworkAvailable(AppContext.context)) {
            WakeLockUtil.acquireStaticLock(AppContext.context);
            WakeLockUtil.acquireSoftuseLockIfDue(AppContext.context);
        } else {
            WakeLockUtil.releaseStaticLockAndRecord(false);
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
        }
        BgCommandClient.sendMessage(cmd, param, taskParam);
    }

    /**
     * 请求后台任务管理进行工作<br>
     * 请求一个任务：用来异步执行一个任务
     * @param taskId  请求命令码<br>
     * @param taskParam 任务数据<br>
     */
    public static void sendTask(int taskId, BgTaskParam taskParam) {
        // The single id becomes a one-element ArrayList, which also meets the ArrayList cast that
        // BgMsg.toBundle makes.
        List<Integer> taskIds = new ArrayList<Integer>(1);
        taskIds.add(taskId);
        sendTasks(taskIds, taskParam);
    }

    /**
     * 请求后台任务管理进行工作<br>
     * 请求任务列表：将多个任务合并成一个任务进行异步执行
     * @param taskIds  请求命令码<br>
     * @param taskParam 任务数据<br>
     */
    public static void sendTasks(List<Integer> taskIds, BgTaskParam taskParam) {
        if(NetworkChecker.isNetworkAvailable(AppContext.context)) {
            WakeLockUtil.acquireStaticLock(AppContext.context);
            WakeLockUtil.acquireSoftuseLockIfDue(AppContext.context);
        } else {
            WakeLockUtil.releaseStaticLockAndRecord(false);
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
        }
        // param stays null when taskParam is null, so a null taskParam sends a message with
        // neither field set.
        Parcelable param = null;
        if(taskParam != null) {
            param = taskParam.param;
        }
        if(NetworkChecker.isNetworkAvailable(AppContext.context)) {
            WakeLockUtil.acquireStaticLock(AppContext.context);
            WakeLockUtil.acquireSoftuseLockIfDue(AppContext.context);
        } else {
            WakeLockUtil.releaseStaticLockAndRecord(false);
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
        }
        BgCommandClient.sendTaskMessage(taskIds, param, taskParam);
    }

    /**
     * 这里注册的是全局回调，当任务执行完毕后，任务管理会以此通知
     *
     * @param notifyCmd 回调码，用于标识，消息回调[不同任务注册不同的回调码]
     *                  (如同一individual任务中，注册Contact、Sms、Call)<br>
     *                  一般情况下和具体请求命令码一致，但有些场合由于需要拆分结果，可能存在不一致的 <br>
     * @param callback 回调接口<br>
     */
    public static void registerCallback(int notifyCmd, TaskCallback callback) {
        // The registration lives in the TaskNotifier singleton. Pair it with unregisterCallback
        // using the same notifyCmd and the same callback instance.
        TaskNotifier.getInstance().registerCallback(notifyCmd, callback);
    }

    /**
     * 反注册回调，为防止内存泄露，在不需要接受回调的地方，一定要反注册
     *
     * @param notifyCmd 回调码
     * @param callback 回调接口
     */
    public static void unregisterCallback(int notifyCmd, TaskCallback callback) {
        TaskNotifier.getInstance().unregisterCallback(notifyCmd, callback);
    }

    /**
     * 拉起后台，记录拉起来源
     * @param sharkSourceType 拉起后台的来源
     * @param secondSourceType
     */
    public static synchronized void onAutoStartup(final int sharkSourceType, final int secondSourceType) {
        // The default 0 is used until a startup has been recorded. canJudge becomes true only when
        // both this startup and the previous one carry source type 36700160, so on the first call
        // the flag is always written false.
        int lastSourceType = SharedPrefsSettings.getInstance().getInt(
                "LAST_TIME_AUTO_STARTUP_SHARK_SOURCE_TYPE", 0);
        boolean canJudge = false;
        if(lastSourceType == sharkSourceType) {
            if(sharkSourceType == 36700160) {
                canJudge = true;
            }
        }
        SharedPrefsSettings.getInstance().putBoolean("NOW_CAN_SIMPLE_JUDGE_SYNC_ADAPTER_OPEN_SUCCESS", canJudge);
        // Written after the comparison so the next call compares against this one. synchronized
        // keeps this read-compare-write from interleaving with onDailyStartup, which writes the
        // same key.
        SharedPrefsSettings.getInstance().putInt("LAST_TIME_AUTO_STARTUP_SHARK_SOURCE_TYPE", sharkSourceType);

        // Reporting is gated on the wake-lock decision, so a startup that would not take the
        // static lock is recorded but not reported.
        if (WakeLockUtil.shouldAcquireStaticLock()) {
            reportSourceType(sharkSourceType, secondSourceType);
        }
    }

    private static void reportSourceType(int sharkSourceType, int secondSourceType) {
        SharkSourceType type = new SharkSourceType();
        type.setReason(sharkSourceType);
        type.setSource(secondSourceType);
        // Goes through the command path, so reporting also takes or releases wake locks by network
        // state. The SharkSourceType is sent both as param and inside taskParam.
        sendCommandWithParam(4120, type);
    }

    /**
     * 每日拉起后台，记录拉起来源，不在同一天时才上报
     * @param sharkSourceType
     */
    public static synchronized void onDailyStartup(final int sharkSourceType, final int secondSourceType) {
        // Stored unconditionally and before the day check, so the next onAutoStartup compares
        // against this daily start as well.
        SharedPrefsSettings.getInstance().putInt("LAST_TIME_AUTO_STARTUP_SHARK_SOURCE_TYPE", sharkSourceType);
        boolean needExecute = BgCmdDayChecker.isNotSameDay();
        FileLog.logInfo("BgCmdAccessor","needExecute = " + needExecute);
        // Reports only when BgCmdDayChecker says the day has changed. The timestamp below is
        // written on every call, whether or not a report went out.
        if(needExecute) {
            FileLog.logInfo("BgCmdAccessor","isNotSameDay yes");
            reportSourceType(sharkSourceType, secondSourceType);
        }
        SharedPrefsSettings.getInstance().putLong("S_9_S_R", System.currentTimeMillis());
    }

}
