/*
 * Saves an installer command's type and window to shared preferences and later maps them, against
 * the current time, to a state code from 0 to 3; isInstallEnabled is true only for 3.
 */
package com.tencent.belnonor.common.galrodor.business.vivoinstaller;

import app.installer.vendor.VivoJumpChecker;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

public class VivoInstallerUtil {
    public static boolean isInstallEnabled() {
        return getInstallState() == 3;
    }

    public static int getInstallState() {
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int startTime = SharedPrefsSettings.getInstance().getInt("V_I_S_T", 0);
        int endTime = SharedPrefsSettings.getInstance().getInt("V_I_E_T", 0);

        // Both times zero means nothing was saved, which gives state 0.
        if (startTime == 0 && endTime == 0) {
            return 0;
        }

        // The window is inclusive: with start 100 and end 200, the times 100 and 200 reach the
        // type check, while 99 and 201 give 2.
        if (startTime > currentTime) {
            return 2;
        }

        if (endTime < currentTime) {
            return 2;
        }

        int installState = SharedPrefsSettings.getInstance().getInt("V_I_T", -1);
        switch (installState) {
            case 0:
                return 0;
            case 1:
                return VivoJumpChecker.canJump() ? 1 : 2;
            case 2:
                return 2;
            case 3:
                // Reported on every call that reaches type 3, including each isInstallEnabled
                // call.
                SoftUseUploadController.reportCount(35073, true);
                return 3;
            default:
                return 2;
        }
    }

    public static void saveInstallState(int type, int startTime, int endTime) {
        SharedPrefsSettings.getInstance().putInt("V_I_T", type);
        SharedPrefsSettings.getInstance().putInt("V_I_S_T", startTime);
        SharedPrefsSettings.getInstance().putInt("V_I_E_T", endTime);
    }
}
