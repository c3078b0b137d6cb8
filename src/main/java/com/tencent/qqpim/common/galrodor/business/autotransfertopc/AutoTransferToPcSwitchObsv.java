/*
 * Maps the first parameter of a cloud command to a Boolean and saves it as
 * KEY_AUTO_TRANSFER_TO_PC_ENABLED. It then reports the command as executed. A null, empty or
 * non-numeric parameter list yields null, and handleResult skips a null value.
 */
package com.tencent.qqpim.common.galrodor.business.autotransfertopc;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

import galrodor.observer.PushResultListener;

public class AutoTransferToPcSwitchObsv implements PushResultListener {
    private static final String TAG = "AutoTransferToPcSwitchObsv";

    @Override
    public Object parse(List<String> params) {
        try {
            if (params == null || params.isEmpty()) {
                Logger.w(TAG, "parse: params empty");
                return null;
            }
            // Only exactly 1 turns the switch on. "1" gives true, while "0" and "2" both give
            // false, unlike the non-zero rule other observers use.
            final int flag = Integer.parseInt(params.get(0));
            Logger.i(TAG, "parse: flag=" + flag);
            return flag == 1;
        } catch (Exception e) {
            Logger.e(TAG, "parse error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void handleResult(int taskId, GalroDorInfo conch, Object argv, long start,
            long end, GalroDorExtra result) {
        // The report below is also skipped in this case, so only a stored result is reported.
        if (taskId != 0 || argv == null) {
            return;
        }
        boolean enabled = (Boolean) argv;
        Logger.i(TAG, "handleResult: set enabled=" + enabled);
        // Locking on the class object serialises writes from different instances of this observer.
        synchronized (AutoTransferToPcSwitchObsv.class) {
            SharedPrefsSettings.getInstance().putBoolean("KEY_AUTO_TRANSFER_TO_PC_ENABLED", enabled);
        }
        // The result code 1 is sent only after the preference write has returned.
        GalroDorReport.reportCmdExecResult(conch.cmdId, 1);
    }

}
