/*
 * Turns a pushed parameter list into a SwitchCmd and, on a successful push result, records it
 * through SwitchCmdStore and reports the command as executed. parse never returns null. A missing,
 * short or unparsable list still yields a SwitchCmd holding the fields set before the failure and
 * the defaults for the rest.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitswitch;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * recommend切流开关远程参数
 */
public class SyncinitReflowSwitchObsv implements PushResultListener {
    private static final String TAG = "SyncinitReflowSwitchObsv";

    @Override
    public Object parse(List<String> param) {

        if (param != null) {
            for (String string : param) {
                FileLog.logInfo(TAG, "param   " + string);
            }
        }
        // Example: a null list leaves begin and end at 0 and enabled true. Once saved, this reads
        // back as on because every current second is past an end of 0.
        SwitchCmd switchCmd = new SwitchCmd();
        try {
            handleResp(switchCmd, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return switchCmd;
    }


    private void handleResp(SwitchCmd resp, List<String> param) throws Exception {
        if (param == null || param.size() < 3) {
            return;
        }
        resp.beginTime = Long.valueOf(param.get(0));
        resp.endTime = Long.valueOf(param.get(1));
        // Any nonzero number enables the switch: "2" gives true and "0" gives false.
        resp.enabled = Integer.valueOf(param.get(2)) != 0 ? true : false;
    }

    @Override
    public void handleResult(int resultType, GalroDorInfo galroDorInfo, Object object,
                             long pushTime, long taskSeqNum, GalroDorExtra galroDorExtra) {
        FileLog.logInfo(TAG, "handleResult");
        // Only result code 0 with a non-null object is stored and reported.
        if (resultType == 0 && object != null) {
            SwitchCmd switchCmd = (SwitchCmd) object;
            switchCmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(switchCmd.galroDor, galroDorInfo, pushTime);
            SwitchCmdStore.setResult(switchCmd);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);

        }
    }

}
