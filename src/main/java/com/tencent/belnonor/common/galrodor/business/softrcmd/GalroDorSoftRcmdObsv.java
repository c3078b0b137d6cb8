/*
 * Handles a pushed software-recommendation switch. parse reads [start seconds, end seconds, flag]
 * into a SoftRcmdResult. handleResult saves them through SoftRcmdSwitch.setSoftRcmdSwitch, stores
 * a detail string and the tipsSeqId, then reports. Because handleResp catches its own errors, bad
 * or short params still produce a result holding the defaults 0, 0 and false.
 */
package com.tencent.belnonor.common.galrodor.business.softrcmd;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

/**
 * 软件推荐开关观察者
 *
 */
public class GalroDorSoftRcmdObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            SoftRcmdResult softRcmdResult = new SoftRcmdResult();
            handleResp(softRcmdResult, params);
            return softRcmdResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo cmdInfo, Object parseResult, long tipsSeqId, long configSeqId, GalroDorExtra galroDorExtra) {
        // cmdInfo is not checked here but is used below for fillGalroDorObject and cmdId.
        if (errorCode != 0 || null == parseResult) {
            return;
        }
        SoftRcmdResult softRcmdResult = (SoftRcmdResult) parseResult;
        softRcmdResult.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(softRcmdResult.galroDorObject, cmdInfo, tipsSeqId);
        SoftRcmdSwitch.setSoftRcmdSwitch(softRcmdResult.startTime, softRcmdResult.endTime, softRcmdResult.enabled);

        // tipsSeqId 7, start 100, end 200 and enabled true give "7:100:200:true".
        String detail = tipsSeqId + ":" + softRcmdResult.startTime + ":" + softRcmdResult.endTime + ":" + softRcmdResult.enabled;
        SharedPrefsSettings.getInstance().putString("SOFT_CLOUD_SAVE_RESULT_DETAIL", detail);
        SharedPrefsSettings.getInstance().putLong("K_CL_C_S_R", tipsSeqId);
        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
    }

    /**
     * 处理对返回参数ret的解析
     *
     * @param params
     */
    private void handleResp(SoftRcmdResult softRcmdResult, List<String> params) {
        // Fewer than three params leaves all defaults. A bad value keeps the fields already set;
        // for example a bad params[1] keeps the parsed startTime.
        if (null != params && params.size() >= 3) {
            try {
                softRcmdResult.startTime = Long.valueOf(params.get(0));
                softRcmdResult.endTime = Long.valueOf(params.get(1));
                // Only exactly 1 enables; "2" gives false.
                softRcmdResult.enabled = (Integer.valueOf(params.get(2)) == 1) ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
