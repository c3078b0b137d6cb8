/*
 * Receives pushed reflow recommendation commands. parse turns the pushed string list into a
 * ReflowRcmdParam. Given result code 0 and a parsed object, handleResult attaches a config entry
 * built from the push info and push time, saves the command through ReflowCmdStore and reports the
 * command id as executed.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitreflow;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class SyncinitReflowRcmdParamObsv implements PushResultListener {
    private static final String TAG = "SyncinitReflowRcmdParamObsv";

    @Override
    public Object parse(List<String> list) {
        FileLog.logInfo(TAG, "parse " + list);
        ReflowRcmdParam reflowRcmdParam = new ReflowRcmdParam();
        // The first three entries are required. Any parse or index failure, including a null list,
        // yields null, so handleResult stores nothing.
        try {
            reflowRcmdParam.beginTime = Long.valueOf(list.get(0));
            reflowRcmdParam.endTime = Long.valueOf(list.get(1));
            reflowRcmdParam.selectNum = Integer.valueOf(list.get(2));

            // The optional fourth entry sets the flag only when it equals 1; any other number
            // leaves it false.
            if (list.size() >= 4) {
                reflowRcmdParam.justRecommend = Integer.valueOf(list.get(3)) == 1 ? true : false;;
            }
        } catch (Exception e) {
            return null;
        }
        return reflowRcmdParam;
    }

    @Override
    public void handleResult(int i, GalroDorInfo galroDorInfo, Object obj, long l, long l1, GalroDorExtra galroDorExtra) {
        FileLog.logInfo(TAG, "handleResult");
        // Only result code 0 with a non-null parsed object is stored and reported; every other
        // case is ignored without logging.
        if (i == 0 && obj != null) {
            ReflowRcmdParam reflowRcmdParam = (ReflowRcmdParam) obj;
            reflowRcmdParam.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(reflowRcmdParam.galroDor, galroDorInfo, l);
            ReflowCmdStore.save(reflowRcmdParam);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
