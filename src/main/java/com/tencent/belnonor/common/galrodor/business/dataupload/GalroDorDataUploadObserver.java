/*
 * Reads a cloud command that sets a data-upload switch and interval, then saves both through
 * UploadSettings. parse converts the first two items to integers in an UploadResult. handleResult
 * is called with that object on retCode 0, fills its command entry, writes the settings and
 * reports execution.
 */
package com.tencent.belnonor.common.galrodor.business.dataupload;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 云端指令结果监听：数据上报开关及间隔
 */
public class GalroDorDataUploadObserver implements PushResultListener {

    private static final String TAG = "GalroDorDataUploadObserver";

    @Override
    public Object parse(List<String> items) {
        FileLog.logInfo(TAG, "GalroDorDataUploadObserver parse");
        try {
            UploadResult result = new UploadResult();
            handleDataUpload(result, items);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void handleDataUpload(UploadResult result, List<String> items) {
        // Any non-zero number enables upload, so "2" counts as on. A null list, fewer than two
        // items or non-numeric text throws, and parse then returns null.
        result.enabled = (Integer.valueOf(items.get(0)) != 0);
        result.uploadInterval = Integer.valueOf(items.get(1));
    }

    @Override
    public void handleResult(int retCode, GalroDorInfo galroDorInfo, Object data, long cmdId, long jumpUrlLong, GalroDorExtra jmpUrlParams) {

        if (retCode == 0) {
            if (data == null) {
                return;
            }
            UploadResult result = (UploadResult) data;
            result.cmdObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(result.cmdObject, galroDorInfo, cmdId);
            // The interval is stored exactly as received, with no unit conversion.
            UploadSettings.setUploadSwitch(result.enabled);
            UploadSettings.setUploadInterval(result.uploadInterval);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }

}
