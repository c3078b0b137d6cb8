/*
 * Reads a flag, start time and end time, in that order, from a push command. On a zero result it
 * attaches the push metadata, saves the command through PelneVioSwitchHelper and reports
 * execution. parse returns an object even on bad input; with fewer than three values it stays
 * disabled with zero times. Parsing stops at the first bad value and keeps what was set, so
 * ["1","x","5"] gives enabled true and both times 0.
 */
package com.tencent.belnonor.common.galrodor.business.pelnevio;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

public class GalroDorPelneVioObsv implements PushResultListener {

    private static final String TAG = "GalroDorPelneVioObsv";

    @Override
    public Object parse(List<String> params) {
        PelneVioCmd cmd = new PelneVioCmd();
        try {
            handleResp(cmd, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    private void handleResp(PelneVioCmd cmd, List<String> params) throws Exception {
        if (params == null || params.size() < 3) {
            return;
        }

        // Any nonzero integer enables; a non-integer throws and leaves the flag off.
        cmd.enabled = Integer.valueOf(params.get(0)) != 0;
        cmd.startTime = Long.valueOf(params.get(1));
        cmd.endTime = Long.valueOf(params.get(2));
    }


    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object cmdObj, long msgid, long lastmodify,
            GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (result == 0 && cmdObj != null) {
            PelneVioCmd cmd = (PelneVioCmd) cmdObj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, msgid);

            PelneVioSwitchHelper.savePelneVioCmd(cmd);

            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
