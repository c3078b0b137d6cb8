/*
 * Reads start time, end time and an integer flag from a push command. On a zero result it attaches
 * the push metadata, persists the command via OfficeContactSwitchCacheWriter and reports
 * execution. parse returns an object even on bad input; with fewer than three values it keeps the
 * constructor defaults of enabled true and zero times. A bad value stops parsing midway:
 * ["1","x","0"] leaves startTime 1, endTime 0 and enabled true, and that command is still saved.
 */
package com.tencent.belnonor.common.galrodor.business.officecontact;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

public class GalroDorOfficeContactEntranceSwitchObsv implements PushResultListener {

    private static final String TAG = GalroDorOfficeContactEntranceSwitchObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> params) {
        OfficeContactSwitchCmd cmd = new OfficeContactSwitchCmd();
        try {
            handleResp(cmd, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    private void handleResp(OfficeContactSwitchCmd cmd, List<String> params) throws Exception {
        if (params == null || params.size() < 3) {
            return;
        }
        // 第一个参数 开始时间
        cmd.startTime = Long.valueOf(params.get(0));
        cmd.endTime = Long.valueOf(params.get(1));
        // Any nonzero integer enables, so "2" counts as on; "abc" throws and keeps the default.
        cmd.enabled = Integer.valueOf(params.get(2)) != 0;
    }

    /**
     * 处理
     */
    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object cmdObj, long msgid, long lastmodify, GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (result == 0 && cmdObj != null) {
            OfficeContactSwitchCmd cmd = (OfficeContactSwitchCmd) cmdObj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, msgid);

            OfficeContactSwitchCacheWriter.saveOfficeContactCmd(cmd);

            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
