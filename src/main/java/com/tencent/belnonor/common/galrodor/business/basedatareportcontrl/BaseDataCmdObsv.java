/*
 * Handles a base-data report push command. parse wraps the command's item list in a
 * BaseDataReportData. handleResult logs every call and, on code 0 with an attachment, fills the
 * header, hands the items to BaseDataReporter.saveReportData and reports the command as executed.
 * Unlike the other observers here, parse never returns null.
 */
package com.tencent.belnonor.common.galrodor.business.basedatareportcontrl;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import basedata.BaseDataReporter;

import galrodor.stat.GalroDorConverter;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

/**
 * 基础数据上报云命令接收处理
 */
public class BaseDataCmdObsv implements PushResultListener {

    private static final String TAG = "BaseDataCmdObsv";

    @Override
    public Object parse(List<String> cmdList) {
        BaseDataReportData data = new BaseDataReportData();
        try {
            handleResp(data, cmdList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private void handleResp(BaseDataReportData data, List<String> cmdList) throws Exception {
        // A null or empty list leaves reportItems null, and that null is what saveReportData later
        // receives.
        if (cmdList == null || cmdList.size() < 1) {
            return;
        }

        // Stores the caller's list itself, not a copy, so later changes to that list show through.
        data.reportItems = cmdList;
    }

    @Override
    public void handleResult(int code, GalroDorInfo cmdInfo, Object attachment, long classId, long cmdIdSvr, GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (code == 0 && attachment != null) {
            BaseDataReportData data = (BaseDataReportData) attachment;

            data.header = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(data.header, cmdInfo, classId);

            BaseDataReporter.saveReportData(data.reportItems);
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }
}
