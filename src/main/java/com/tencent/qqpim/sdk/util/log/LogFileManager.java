package com.tencent.qqpim.sdk.util.log;

import com.tencent.qqpim.galrodor.loginfo.LogSettings;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Puts the log settings that a cloud command saved into force.
 */
public class LogFileManager {

    private static final String TAG = "LogFileManager";

    /**
     * The logger takes the saved logcat, file and level settings; the lines after this one are
     * logged under them, starting with the account they belong to.
     */
    public void rotateLogs(String account) {
        FileLog.setLogcatEnabled(LogSettings.isNeedLogcat());
        FileLog.setFileEnabled(LogSettings.isNeedLogFile());
        FileLog.setLogLevel(LogSettings.getLogLevel());
        FileLog.logInfo(TAG, "rotateLogs() account = " + account);
    }

}
