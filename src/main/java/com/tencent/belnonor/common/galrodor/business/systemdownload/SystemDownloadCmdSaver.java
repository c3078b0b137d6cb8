/*
 * Writes a SystemDownloadCmd to shared preferences as one "@@"-joined string; a null command
 * writes nothing.
 */
package com.tencent.belnonor.common.galrodor.business.systemdownload;

import prefs.SharedPrefsSettings;

@Deprecated
public class SystemDownloadCmdSaver {

    static String SEPARATOR = "@@";

    static boolean initialized = false;

    public static void saveCmd(SystemDownloadCmd cmd) {
        if (cmd == null) {
            return;
        }
        // Example: flag on, start 1000, end 2000 gives "true@@1000@@2000", with the flag as
        // true/false text rather than 1/0.
        String content = cmd.enabled + SEPARATOR + cmd.startTime + SEPARATOR + cmd.endTime;
        SharedPrefsSettings.getInstance().putString("K_C_C_U_S_D", content);
    }

    public static final String DEFAULT_KEY = "a";
}
