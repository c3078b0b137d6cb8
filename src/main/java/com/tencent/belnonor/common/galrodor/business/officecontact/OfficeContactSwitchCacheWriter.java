/*
 * Saves the command under a fixed preference key as enabled, start and end joined by underscores,
 * for example "true_100_200". A null command writes nothing.
 */
package com.tencent.belnonor.common.galrodor.business.officecontact;

import prefs.SharedPrefsSettings;

public class OfficeContactSwitchCacheWriter {

    private final static String LABEL = "a";

    public static void saveOfficeContactCmd(OfficeContactSwitchCmd officeContactCmd) {
        if (officeContactCmd == null) {
            return;
        }

        SharedPrefsSettings.getInstance().putString("O_C_P_M_E_S_C", officeContactCmd.enabled + "_"
                + officeContactCmd.startTime + "_" + officeContactCmd.endTime);
    }
}
