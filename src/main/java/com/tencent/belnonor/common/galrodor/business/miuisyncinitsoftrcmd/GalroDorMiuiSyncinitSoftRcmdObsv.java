/*
 * Turns a three-value push command into an enable flag plus start and end times. On a zero result
 * it attaches the push metadata, persists the command through SyncinitSoftRcmdCacheWriter and
 * reports execution. parse returns null unless there are exactly three values and both times parse
 * as longs. handleResult then skips a null command.
 */
package com.tencent.belnonor.common.galrodor.business.miuisyncinitsoftrcmd;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

public class GalroDorMiuiSyncinitSoftRcmdObsv implements PushResultListener {

    public static final String TAG = "GalroDorMiuiSyncinitSoftRcmdObsv";

    @Override
    public Object parse(List<String> params) {
        FileLog.logInfo(TAG, "parse " + params);
        SyncinitSoftRcmdCmd cmd = null;
        // Exactly three values are required; two or four give null.
        if (params != null && params.size() == 3) {
            SyncinitSoftRcmdCmd parsed = new SyncinitSoftRcmdCmd();
            try {
                // Any first value other than "0" enables, so ["2","100","200"] gives enabled true,
                // 100, 200.
                parsed.enabled = !("0".equals(params.get(0)));
                parsed.startTime = Long.valueOf(params.get(1));
                parsed.endTime = Long.valueOf(params.get(2));
                // Assigned only after both times parse, so a bad number yields null rather than a
                // half-filled command.
                cmd = parsed;
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }
        return cmd;
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object cmdObj, long msgid, long lastmodify,
            GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult " + result);
        if (result == 0 && cmdObj != null) {
            SyncinitSoftRcmdCmd cmd = (SyncinitSoftRcmdCmd) cmdObj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, msgid);

            SyncinitSoftRcmdCacheWriter.saveSyncinitSoftRcmdCmd(cmd);

            // Execution is reported only after the command has been saved.
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
