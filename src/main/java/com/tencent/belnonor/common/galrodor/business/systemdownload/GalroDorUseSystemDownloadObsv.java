/*
 * Parses a three-field pushed command (flag, start, end) into a SystemDownloadCmd; handleResult
 * attaches a config entry, saves it through SystemDownloadCmdSaver and reports execution. No
 * time-window check is made here; the window is only stored.
 */
package com.tencent.belnonor.common.galrodor.business.systemdownload;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * First line : enabled:0或者1 <br>
 * Second line : startTime<br>
 * Third line : endTime
 */

public class GalroDorUseSystemDownloadObsv implements PushResultListener {

    public static final String TAG = "GalroDorUseSystemDownloadObsv";

    @Override
    public Object parse(List<String> list) {
        FileLog.logInfo(TAG, "parse " + list);
        // Null or empty input gives null, which makes handleResult return early.
        if (list == null || list.isEmpty()) {
            return null;
        }
        int enabled;
        long startTime, endTime;
        try {
            // Only 1 enables; start and end arrive in seconds and are converted to milliseconds,
            // so 1700 becomes 1700000.
            enabled = Integer.valueOf(list.get(0));
            startTime = Long.valueOf(list.get(1)) * 1000;
            endTime = Long.valueOf(list.get(2)) * 1000;
            SystemDownloadCmd cmd = new SystemDownloadCmd();
            cmd.enabled = (1 == enabled);
            cmd.startTime = startTime;
            cmd.endTime = endTime;
            return cmd;
        } catch (Exception e) {
            // Any failure, including fewer than three entries, yields null rather than a partial
            // command.
            FileLog.logError(TAG, e.toString());
            return null;
        }
    }

    @Override
    public void handleResult(int i, GalroDorInfo galroDorInfo, Object obj, long l, long l1, GalroDorExtra galroDorExtra) {
        // Checked before the try, so a nonzero i never reaches the save or the report.
        if (i != 0 || obj == null) {
            return;
        }
        try {
            FileLog.logInfo(TAG, "handleResult");
            SystemDownloadCmd cmd = (SystemDownloadCmd) obj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, l);
            SystemDownloadCmdSaver.saveCmd(cmd);

            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }
}
