/*
 * Stores the pushed switch as begin@@end@@enabled in shared preferences and answers whether the
 * switch is on. The answer defaults to on when nothing is stored, when parsing fails, or when the
 * current second is outside the window.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitswitch;

import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

public class SwitchCmdStore {
    private static final String TAG = "b";

    public static void setResult(SwitchCmd result) {
        FileLog.logInfo(TAG, "setResult");
        if (result == null) {
            return;
        }
        SharedPrefsSettings.getInstance().putString("S_I_R_W_C_C",
                result.beginTime + "@@" + result.endTime
                            + "@@" + result.enabled);
    }


    public static boolean isSwitchOn() {
        String string = SharedPrefsSettings.getInstance().getString("S_I_R_W_C_C", "");
        FileLog.logInfo(TAG, "SYNC_INIT_RFLOW_SWITCH_CLOUD_CMD : " + string);
        // This starts as true so that an empty stored value still reports on: splitting it yields
        // one empty part, which makes Long.valueOf throw.
        boolean result = true;
        try {
            String[] split = string.split("@@");
            long begin = Long.valueOf(split[0]);
            long end = Long.valueOf(split[1]);

            long current = System.currentTimeMillis() / 1000L;
            // Both bounds are inclusive here, so a current second equal to begin or end uses the
            // stored flag.
            if (current > end || current < begin) {
                result = true;
            } else {
                result = Boolean.valueOf(split[2]);
            }

        } catch (Exception e) {
        }
        return result;
    }


}
