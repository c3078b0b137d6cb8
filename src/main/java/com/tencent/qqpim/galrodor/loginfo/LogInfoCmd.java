/*
 * Handles the log cloud command in two steps. parse converts nine positional strings into a
 * LogInfo. handleResult, given a zero return code and a parsed object, fills the object's base
 * entry from the command info, saves the log settings, reloads preferences, rotates the log files
 * for the current account and reports the result. Each handleResult call decrements the counter
 * once, and when it reaches zero the Runnable runs.
 */
package com.tencent.qqpim.galrodor.loginfo;

import android.text.TextUtils;

import galrodor.observer.PushResultListener;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import galrodor.engine.GalroDorReport;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.log.LogFileManager;
import com.tencent.wscl.wslib.platform.Logger;

import BELNONOR.GalroDorExtra;
import DorveRio.GalroDorInfo;
import galrodor.stat.GalroDorConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：日志云命令
 * 
 */

public class LogInfoCmd implements PushResultListener {
    private static final String TAG = LogInfoCmd.class.getSimpleName();

    private Runnable callback;
    private AtomicInteger pendingCount;

    public LogInfoCmd() {
        // Without arguments the handler gets no callback and its own counter starting at 0, so
        // completion never triggers anything.
        this(null, new AtomicInteger());
    }

    public LogInfoCmd(Runnable callback, AtomicInteger pendingCount) {
        this.callback = callback;
        this.pendingCount = pendingCount;
    }

    @Override
    public Object parse(List<String> paramList) {
        try {
            LogInfo logInfo = new LogInfo();
            fillLogInfo(logInfo, paramList);
            return logInfo;
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "e1 = " + e.getMessage());
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Logger.e(TAG, "e2 = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int retCode, GalroDorInfo cmdInfo, Object logInfoCmd, long localCmdId, long userData, GalroDorExtra extra) {
        // Failures still count toward completion, so the shared counter keeps moving toward zero.
        if (retCode != 0 || logInfoCmd == null) {
            onCmdDone();
            return;
        }

        LogInfo logInfo = (LogInfo) logInfoCmd;
        logInfo.baseResult = new GalroDorConfigEntry();
        // The base entry is filled from the command info together with the local command id.
        GalroDorConverter.fillGalroDorObject(logInfo.baseResult, cmdInfo, localCmdId);
        handleLogInfo(logInfo);
        onCmdDone();
    }

    /**
     * 填充log信息
     */
    private void fillLogInfo(LogInfo logInfo, List<String> param) throws IndexOutOfBoundsException, NumberFormatException {
        // Positions are: 0 logcat flag and 1 file flag (any non-zero value means true), 2 level as
        // a short, 3 upload type, 4 data paths, 5 start time, 6 end time, 7 sample rate, 8 net
        // types. A level of "40000" exceeds the short range and throws NumberFormatException.
        int index = 0;
        logInfo.needLogcat = Integer.valueOf(param.get(index++)) != 0;
        logInfo.needLogFile = Integer.valueOf(param.get(index++)) != 0;
        logInfo.logLevel = Short.valueOf(param.get(index++));
        logInfo.uploadType = Integer.valueOf(param.get(index++));

        final String dataPathsValue = param.get(index++);
        // An empty data-path parameter leaves dataPaths null rather than being parsed.
        if (!TextUtils.isEmpty(dataPathsValue)) {
            logInfo.dataPaths = CloudUtil.parseList(dataPathsValue);
        }

        logInfo.startTime = Long.valueOf(param.get(index++));
        logInfo.endTime = Long.valueOf(param.get(index++));
        logInfo.sampleRate = Integer.valueOf(param.get(index++));

        List<String> netTpeList = CloudUtil.parseList(param.get(index++));
        // Blank elements are skipped and the rest are parsed as integers; if parseList returns
        // null, netTypes stays null rather than becoming an empty list.
        if (netTpeList != null) {
            int listSize = netTpeList.size();

            logInfo.netTypes = new ArrayList<Integer>();

            for (int i = 0; i < listSize; i++) {
                String netType = netTpeList.get(i);
                if (!TextUtils.isEmpty(netType)) {
                    logInfo.netTypes.add(Integer.valueOf(netType));
                }
            }
        }
        Logger.i(TAG, "logInfo.netTypes = " + logInfo.netTypes);
    }

    /**
     * 处理log云命令
     */
    private void handleLogInfo(LogInfo logInfo) {
        Logger.i(TAG, "handleResult()");

        // The first argument marks logging as switched on each time a command is applied.
        LogSettings.saveLogSettings(true, logInfo.needLogcat,
                logInfo.needLogFile, logInfo.logLevel,
                logInfo.uploadType);

        Logger.i(TAG, "handleLogInfoGalroDor() isNeedLogcat = " + logInfo.needLogcat
                + " isNeedLogFile=" + logInfo.needLogFile + " logLevel="
                + logInfo.logLevel + " uploadType=" + logInfo.uploadType);

        Logger.i(TAG, "hasGalroDor reInitEnvir");
        // Preferences are reloaded after the settings are written and before the log files are
        // rotated.
        PreferenceStore.getInstance().reload();
        LogFileManager manager = new LogFileManager();
        manager.rotateLogs(AccountInfoFactory.getAccountInfo().getAccount());

        // Reports under 304, the same id GalroDorManager registers this handler for.
        GalroDorReport.reportCmdExecResult(304, 1);
    }

    private void onCmdDone() {
        // callback.run fires only when this decrement yields exactly zero.
        int leftCommonGalroDorCount = pendingCount.decrementAndGet();
        Logger.i(TAG, "leftCommonGalroDorCount = " + leftCommonGalroDorCount);
        if (leftCommonGalroDorCount == 0 && callback != null) {
            callback.run();
        }
    }

}
