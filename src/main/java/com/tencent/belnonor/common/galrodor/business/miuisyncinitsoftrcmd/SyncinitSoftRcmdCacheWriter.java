/*
 * Stores a command in shared preferences as one space-separated string under a fixed key, for
 * example "true 100 200". A null command writes nothing.
 */
package com.tencent.belnonor.common.galrodor.business.miuisyncinitsoftrcmd;

import prefs.SharedPrefsSettings;

public class SyncinitSoftRcmdCacheWriter {

    public final static String LABEL = "a";

    public static void saveSyncinitSoftRcmdCmd(SyncinitSoftRcmdCmd cmd) {
        if (cmd == null) {
            return;
        }

        SharedPrefsSettings.getInstance().putString("M_S_S_R_C_C", cmd.enabled + " " + cmd.startTime + " " + cmd.endTime);
    }
}
