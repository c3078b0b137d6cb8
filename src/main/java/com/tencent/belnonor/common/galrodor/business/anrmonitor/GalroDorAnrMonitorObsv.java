/*
 * Reads two integers from a push command and, on success, hands them to a new AnrMonitorController
 * as the monitor window, then reports the command as executed. parse returns null only when a
 * number fails to parse. With fewer than two params it returns an info object with both values
 * still 0. handleResult applies the window only when the type is 0 and the object is non-null.
 */
package com.tencent.belnonor.common.galrodor.business.anrmonitor;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import diagnostics.AnrMonitorController;

import java.util.List;

/**
 * anr采样开关
 */
public class GalroDorAnrMonitorObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            AnrMonitorInfo info = new AnrMonitorInfo();
            handleResp(info, params);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleResult(int type, GalroDorInfo cmdInfo, Object businessObj, long processTime, long receiveTimeInSecond, GalroDorExtra extra) {
        // 处理成功
        if (type == 0 && businessObj != null) {
            AnrMonitorInfo info = (AnrMonitorInfo) businessObj;
            info.manageObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(info.manageObject, cmdInfo, processTime);

            // The class-level lock makes concurrent handleResult calls of this observer set the
            // window one at a time.
            synchronized (GalroDorAnrMonitorObsv.class) {
                new AnrMonitorController().setMonitorWindow(info.startValue, info.endValue);
            }
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }

    private void handleResp(AnrMonitorInfo info, List<String> params) throws Exception {
        // A short list leaves startValue and endValue at 0, and that 0 to 0 window is still
        // applied in handleResult.
        if (params == null || params.size() < 2) {
            return;
        }

        String startTime = params.get(0);
        String endTime = params.get(1);

        info.startValue = Integer.parseInt(startTime);
        info.endValue = Integer.parseInt(endTime);
    }
}
