/*
 * Parses a pushed command of a start time, an end time and a 1/0 switch, and saves the three
 * values to shared preferences. handleResult then receives parse's return value and reports
 * execution only when flag is 0 and that value is non-null.
 */
package com.tencent.belnonor.common.galrodor.business.vipjump;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StackTraceUtil;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import prefs.SharedPrefsSettings;

public class VIPJumpCloudObsv implements PushResultListener {
    private static final String TAG = VIPJumpCloudObsv.class.getSimpleName();


    @Override
    public Object parse(List<String> list) {
        FileLog.logInfo(TAG, "parse :" + (list == null ? " null " : list.toString()));
        long startTime, endTime;
        boolean h5 = false;
        // A null list or fewer than three entries skips every write; later entries are ignored.
        if (list != null && list.size() >= 3) {
            try {
                startTime = Long.parseLong(list.get(0));
                endTime = Long.parseLong(list.get(1));
                // Any integer other than 1 leaves h5 false; non-numeric text throws, is logged,
                // and nothing is stored.
                if (Integer.parseInt(list.get(2)) == 1) {
                    h5 = true;
                }
            } catch (Exception e) {
                FileLog.logError(TAG, StackTraceUtil.getStackTraceString(e));
                return null;
            }

            SharedPrefsSettings.getInstance().putLong("VIP_JUMP_START_TIME", startTime);
            SharedPrefsSettings.getInstance().putLong("VIP_JUMP_END_TIME", endTime);
            SharedPrefsSettings.getInstance().putBoolean("VIP_JUMP_H5", h5);
        }
        // Returns null on every path, including after the values were saved.
        return null;
    }

    @Override
    public void handleResult(int flag, GalroDorInfo info, Object parsedObj, long id, long parseDataTime, GalroDorExtra ext) {
        if (flag == 0) {
            if (parsedObj == null) return;
            try {
                GalroDorReport.reportCmdExecResult(info.cmdId, 1);
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }
    }
}
