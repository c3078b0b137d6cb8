/*
 * Handles a pushed command that turns file scanning and upload on or off for a time window. parse
 * builds a ScanDataUploadInfo from params [flag, start seconds, end seconds]. handleResult then
 * saves the outcome under "N_S_F" and, when it is open, runs a FileScanReporter scan. A failed
 * parse yields null and stops handleResult.
 */
package com.tencent.belnonor.common.galrodor.business.scandataupload;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import app.filescan.FileScanReporter;

import prefs.SharedPrefsSettings;

/**
 * 扫描数据上传
 *
*/
public class GalroDorScanDataUploadObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            ScanDataUploadInfo appCheckInfo = new ScanDataUploadInfo();
            handleResp(appCheckInfo, params);
            return appCheckInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo cmdInfo, Object parseResult, long tipsSeqId, long configSeqId, GalroDorExtra galroDorExtra) {
        if (errorCode != 0 || null == parseResult) {
            return;
        }
        ScanDataUploadInfo dataUpload = (ScanDataUploadInfo) parseResult;

        dataUpload.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(dataUpload.galroDorObject, cmdInfo, tipsSeqId);

        handleResult(dataUpload);

        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
    }

    /**
     * 处理对返回参数ret的解析
     *
     * @param params
     * @throws Exception
     */
    private void handleResp(ScanDataUploadInfo dataUpload, List<String> params) throws Exception {

        // Fewer than three params is not an error: the result is simply closed.
        if (params != null && params.size() >= 3) {

            FileLog.logInfo("GalroDorScanDataUploadObsv", "params.get(0):" + params.get(0));
            FileLog.logInfo("GalroDorScanDataUploadObsv", "params.get(1):" + params.get(1));
            FileLog.logInfo("GalroDorScanDataUploadObsv", "params.get(2):" + params.get(2));

            // Converts seconds to milliseconds, for example "100" becomes 100000, to compare with
            // currentTimeMillis.
            long startTimestamp = Long.valueOf(params.get(1)) * 1000;
            long endTimestamp = Long.valueOf(params.get(2)) * 1000;

            // Both bounds are strict. Within the window only the exact text "1" opens; "01" gives
            // false.
            if (System.currentTimeMillis() > startTimestamp && System.currentTimeMillis() < endTimestamp) {
                dataUpload.open = params.get(0).equals("1");
            } else {
                dataUpload.open = false;
            }

        } else {
            dataUpload.open = false;
            FileLog.logInfo("GalroDorScanDataUploadObsv", "params size 0");
        }
    }

    private void handleResult(ScanDataUploadInfo dataUpload) {
        // The class lock makes calls from any instance run one at a time, so a scan started here
        // finishes before another push is handled.
        synchronized (GalroDorScanDataUploadObsv.class) {
            FileLog.logInfo("GalroDorScanDataUploadObsv", "dataUpload.open:" + dataUpload.open);

            if (dataUpload.open) {
                // The flag is saved before the scan runs, on this same thread.
                SharedPrefsSettings.getInstance().putBoolean("N_S_F", true);

                // 进行扫描
                FileScanReporter reporter = new FileScanReporter();
                reporter.scanAndReport();
            } else {
                SharedPrefsSettings.getInstance().putBoolean("N_S_F", false);
            }
        }
    }
}
