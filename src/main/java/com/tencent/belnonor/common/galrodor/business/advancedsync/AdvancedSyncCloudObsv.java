/*
 * Checks a three-value push command, a start time, an end time and a task flag, and writes all
 * three to shared prefs during parse itself. parse returns Boolean.TRUE only after a successful
 * write. handleResult then reports the command as executed when the type is 0 and parse produced a
 * non-null result. A rejected command leaves the stored values unchanged, because every check and
 * parse runs before the first put.
 */
package com.tencent.belnonor.common.galrodor.business.advancedsync;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StackTraceUtil;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 高级同步私有指令
 */
public class AdvancedSyncCloudObsv implements PushResultListener {
    private static final String TAG = AdvancedSyncCloudObsv.class.getSimpleName();

    /**
     * Returns null for an invalid command, otherwise a non-null marker. The three values are persisted here in parse, not in handleResult.
     */
    @Override
    public Object parse(List<String> paramList) {
        FileLog.logInfo(TAG, "parse :" + (null == paramList ? " null " : paramList.toString()));
        // 命令值正确性校验
        if (paramList == null || paramList.size() < 3) {
            return null;
        }
        // 命令参数说明： 参数1：开始时间  参数2:结束时间   参数3: 是否执行任务
        long cmdStartTime;
        long cmdEndTime;
        boolean isCmdDoTask;
        try {
            cmdStartTime = Long.parseLong(paramList.get(0));
            cmdEndTime = Long.parseLong(paramList.get(1));
            // Only exactly 1 turns the task on, so "2" or "0" both store false.
            isCmdDoTask = Integer.parseInt(paramList.get(2)) == 1;
        } catch (Exception e) {
            FileLog.logError(TAG, StackTraceUtil.getStackTraceString(e));
            return null;
        }
        // 持久化存储
        // 开启时间
        SharedPrefsSettings.getInstance().putLong("ADVANCEDSYNC_START_TIME", cmdStartTime);
        // 结束时间
        SharedPrefsSettings.getInstance().putLong("ADVANCEDSYNC_END_TIME", cmdEndTime);
        // 是否执行任务
        SharedPrefsSettings.getInstance().putBoolean("ADVANCEDSYNC_SWITCH", isCmdDoTask);
        return Boolean.TRUE;
    }

    @Override
    public void handleResult(int type, GalroDorInfo cmdInfo, Object businessObj, long processTime, long receiveTimeInSecond, GalroDorExtra extra) {
        // 处理成功
        if (type == 0 && businessObj != null) {
            try {
                // Reporting errors are only logged and never reach the caller.
                GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }
    }
}
