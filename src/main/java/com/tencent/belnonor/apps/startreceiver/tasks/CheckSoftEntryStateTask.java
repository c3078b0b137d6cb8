/*
 * Asks SoftRcmdCtrl's four startTaskIfAllowed checks in the order D, C, B, A and stops at the
 * first one that returns true. If any returns true, it calls reportDisabled and sends event 34533
 * with device, switch and timing details. If all return false, it counts 34532 and calls
 * reportEnabled.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.os.Build;

import app.device.DeviceInfoFacade;

import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdSwitch;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import java.text.SimpleDateFormat;
import java.util.Date;

import prefs.SharedPrefsSettings;

/**
 * 上报软件推荐入口状态
 *
 */
public class CheckSoftEntryStateTask extends BgTaskBase {
    private static final String TAG = "CheckSoftEntryStateTask";

    public CheckSoftEntryStateTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "CheckSoftEntryStateTask run");
        // Reading MANUFACTURER is wrapped so that any failure leaves an empty string in the
        // report.
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Each later check is called only while every earlier one returned false; once one returns
        // true, the remaining checks are not called at all.
        boolean on = SoftRcmdCtrl.startTaskIfAllowedD();
        if (!on) {
            on = SoftRcmdCtrl.startTaskIfAllowedC();
        }
        if (!on) {
            on = SoftRcmdCtrl.startTaskIfAllowedB();
        }
        if (!on) {
            on = SoftRcmdCtrl.startTaskIfAllowedA();
        }

        if (on) {
            SoftRcmdCtrl.reportDisabled();
            // Parameters go in this fixed order: build number, manufacturer, stored K_CL_C_S_R,
            // switch start and end (given in seconds), the C_C_S_R_S_E flag, the saved detail
            // string, a fixed millisecond timestamp, this version's install time, the current
            // time, and switchDefault.
            SoftUseUploadController.reportStringParams(34533, true,
                    String.valueOf(DeviceInfoFacade.getBuildNo()),
                    m,
                    String.valueOf(SharedPrefsSettings.getInstance().getLong("K_CL_C_S_R", 0)),
                    getDateFormatBySecond(SoftRcmdSwitch.startTime),
                    getDateFormatBySecond(SoftRcmdSwitch.endTime),
                    "" + (SharedPrefsSettings.getInstance().getBoolean("C_C_S_R_S_E", false)),
                    SharedPrefsSettings.getInstance().getString("SOFT_CLOUD_SAVE_RESULT_DETAIL", ""),
                    getDate(1632711020965L),
                    getDate(SharedPrefsSettings.getInstance().getLong("THIS_VERSION_INSTALL_TIME", 0)),
                    getDate(System.currentTimeMillis()),
                    String.valueOf(SoftRcmdSwitch.switchDefault));
        } else {
            SoftUseUploadController.reportCount(34532, false);
            SoftRcmdCtrl.reportEnabled();
        }
    }

    /**
     * Formats a millisecond timestamp in the default time zone. Zero or a negative value gives
     * "0", and a formatting failure gives an empty string.
     */
    public String getDate(long ts) {
        if (ts <= 0) {
            return "0";
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(new Date(ts));
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Takes seconds rather than milliseconds, so 1000 becomes 1000000 ms before formatting;
     * secondTs is a long, so the multiplication stays in long arithmetic. Unlike getDate, this
     * method has no catch.
     */
    private String getDateFormatBySecond(long secondTs) {
        if (secondTs <= 0) {
            return "0";
        }
        Date d = new Date();
        d.setTime(secondTs * 1000);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(d);
    }


    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
