/*
 * Parses a pushed command of a start time, an end time, a 1/0 switch and a label, and saves the
 * four values to shared preferences under fixed keys. The framework calls parse first and passes
 * its result to handleResult, which reports the command as executed when flag is 0 and that result
 * is non-null.
 */
package com.tencent.belnonor.common.galrodor.business.vipbtnlabel;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StackTraceUtil;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import prefs.SharedPrefsSettings;

public class VIPDialogBtnLabelCloudObsv implements PushResultListener {
    private static final String TAG = VIPDialogBtnLabelCloudObsv.class.getSimpleName();


    @Override
    public Object parse(List<String> list) {
        FileLog.logInfo(TAG, "parse :" + (list == null ? " null " : list.toString()));
        long startTime, endTime;
        boolean enable = false;
        String label;
        // Entries beyond the fourth are ignored.
        if (list != null && list.size() >= 4) {
            try {
                startTime = Long.parseLong(list.get(0));
                endTime = Long.parseLong(list.get(1));
                // Only the integer 1 enables; any other integer gives false, and non-numeric text
                // throws.
                if (Integer.parseInt(list.get(2)) == 1) {
                    enable = true;
                }
                label = list.get(3);
            } catch (Exception e) {
                FileLog.logError(TAG, StackTraceUtil.getStackTraceString(e));
                return null;
            }

            // Writes start only after all four values have parsed, so one bad entry leaves every
            // earlier stored value in place.
            SharedPrefsSettings.getInstance().putLong("V_D_G_B_L_C_C_S_T", startTime);
            SharedPrefsSettings.getInstance().putLong("V_D_G_B_L_C_C_E_T", endTime);
            SharedPrefsSettings.getInstance().putBoolean("V_D_G_B_L_C_C_S", enable);
            SharedPrefsSettings.getInstance().putString("V_D_G_B_L_C_L_U", label);
            return list;
        }
        // This method returns null when fewer than four entries are given.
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
