package com.tencent.qqpim.common.galrodor.business.privacyrefresh;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;

/**
 * Stores the privacy id that the cloud command sends down, then reports the command as executed.
 */
public class PrivacyIdRefreshHandler {

    public static void handle(PrivacyIdResult result) {
        SharedPrefsSettings.getInstance().putInt("CLOUD_PRIVACY_ID", result.id);
        GalroDorReport.reportCmdExecResult(result.galroDorData.switchType, 1);
    }
}
