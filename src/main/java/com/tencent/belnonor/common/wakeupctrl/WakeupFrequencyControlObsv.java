/*
 * Turns a pushed command's string parameters into a report-interval setting and applies it. parse
 * reads four integers in fixed order (longDays, shortDays, longHours, shortHours), so
 * ["30","7","24","2"] gives longDays 30 and shortHours 2. A missing or non-numeric value makes
 * parse return null. handleResult then saves a non-null config and reports the command id with
 * result 1; a null result is neither saved nor reported.
 */
package com.tencent.belnonor.common.wakeupctrl;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import feature.report.ReportIntervalConfig;

public class WakeupFrequencyControlObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {

        FileLog.logInfo(this.toString(), "parse " + params);

        ReportIntervalConfig res = null;

        try {
            res = new ReportIntervalConfig();
            res.longDays = Integer.parseInt(params.get(0));
            res.shortDays = Integer.parseInt(params.get(1));
            res.longHours = Integer.parseInt(params.get(2));
            res.shortHours = Integer.parseInt(params.get(3));
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.toString());
            res = null;
        }

        return res;
    }

    @Override
    public void handleResult(int seq, GalroDorInfo cmdInfo, Object result, long startTime, long endTime, GalroDorExtra extra) {

        FileLog.logInfo(this.toString(), "handleResult " + result);

        ReportIntervalConfig config = (ReportIntervalConfig) result;
        if (config != null) {
            config.save();

            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }

    }
}
