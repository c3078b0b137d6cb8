/*
 * Parses a harassment-interception command, saves it through HarassmentInterceptionConfig, then
 * reports success. parse needs five entries and returns null if any entry is missing or malformed.
 */
package com.tencent.belnonor.common.galrodor.business.harassmentinterception;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

public class HarassmentInterceptionSwitchObsv implements PushResultListener {
    private static final String TAG = HarassmentInterceptionSwitchObsv.class
            .getSimpleName();

    @Override
    public Object parse(List<String> data) {
        FileLog.logInfo(TAG, "parse : " + data);
        HarassmentInterceptionSwitch userData = new HarassmentInterceptionSwitch();
        try {

            // Stored as given, with no conversion, because HarassmentInterceptionConfig compares
            // these against seconds.
            userData.startTime = Long.valueOf(data.get(0));
            userData.endTime = Long.valueOf(data.get(1));
            // Only exactly 1 turns the switch on, so "2" and "0" both mean off.
            userData.switchOn = Integer.valueOf(data.get(2)) == 1;
            // A blank limit keeps the class default, 2 here and 30 below. The entry must still
            // exist, or get throws.
            if (!StringUtil.isBlank(data.get(3))) {
                userData.syncTimesBeforeRecommendLimit = Integer.valueOf(data.get(3));
            }
            if (!StringUtil.isBlank(data.get(4))) {
                userData.daysBetweenRecommendLimits = Integer.valueOf(data.get(4));
            }
            return userData;
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public void handleResult(int resultCode, GalroDorInfo cmd, Object result,
                             long successTime, long imei, GalroDorExtra extra) {
        FileLog.logInfo(TAG, "handleResult");
        if (resultCode != 0 || result == null) {
            return;
        }
        HarassmentInterceptionSwitch response = (HarassmentInterceptionSwitch) result;
        response.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(response.galroDorObject, cmd, successTime);
        // Only the five data fields are written, and the config entry filled above is not part of
        // the saved string.
        HarassmentInterceptionConfig.saveSwitch(response);
        GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
    }
}
