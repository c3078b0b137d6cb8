/*
 * Parses a game-data exposure command into a GameDataExposedInfo and caches it through
 * GameDataExposedCache. parse always returns an object, which may be only partly filled. So
 * handleResult goes ahead even when the input is malformed.
 */
package com.tencent.belnonor.common.galrodor.business.gamedataexposed;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 负责处理游戏数据上报的云控命令
 */
public class GalroDorGameDataExposedObsv implements PushResultListener {

    private static final String TAG = "GalroDorGameDataExposedObsv";

    @Override
    public Object parse(List<String> data) {
        GameDataExposedInfo responseData = new GameDataExposedInfo();
        // Any exception is swallowed here. Fields set before the failure keep their values, and
        // fields after it keep their defaults.
        try {
            handleResp(responseData, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    private void handleResp(GameDataExposedInfo responseData, List<String> txtList) throws Exception {
        if (txtList == null || txtList.size() < 1) {
            return;
        }

        responseData.eventType = txtList.get(0);
        responseData.eventId = txtList.get(1);
        // Times arrive in seconds and are stored in milliseconds, so "60" becomes 60000.
        responseData.startTime = Long.valueOf(txtList.get(2)) * 1000L;
        responseData.endTime = Long.valueOf(txtList.get(3)) * 1000L;

        // Five or more entries add a package name and campaign ID. With exactly five entries,
        // packageName is set and then the read at index 5 throws.
        if (txtList.size() > 4) {
            responseData.packageName = txtList.get(4);
            responseData.campaignId = txtList.get(5);
        }
    }

    @Override
    public void handleResult(int resultCode, GalroDorInfo cmd, Object result, long successTime, long imei,
                             GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (resultCode != 0 || result == null) {
            return;
        }

        GameDataExposedInfo response = (GameDataExposedInfo) result;
        response.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(response.galroDorObject, cmd, successTime);

        // The cache is written before the report, so a save that throws skips the report.
        GameDataExposedCache.save(response);
        // 上报执行结果
        GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
    }
}
