package com.tencent.belnonor.common.galrodor.business.gamedataexposed;

import prefs.SharedPrefsSettings;

public class GameDataExposedCache {

    /**
     * Writes all six keys on every save, including fields the command left unset. The
     * galroDorObject entry is not persisted.
     */
    public static void save(GameDataExposedInfo value) {
        if (value == null) {
            return;
        }

        SharedPrefsSettings.getInstance().putString("C_D_M_F_G_ET",
                value.eventType);
        SharedPrefsSettings.getInstance().putString("C_D_M_F_G_EI",
                value.eventId);
        SharedPrefsSettings.getInstance().putLong("C_D_M_F_G_E_ST",
                value.startTime);
        SharedPrefsSettings.getInstance().putLong("C_D_M_F_G_E_ET",
                value.endTime);
        SharedPrefsSettings.getInstance().putString("C_D_M_F_G_P_NA",
                value.packageName);
        SharedPrefsSettings.getInstance().putString("C_D_M_F_G_CA_I",
                value.campaignId);

    }

    /**
     * Never returns null. Missing keys come back as empty strings and 0, so "never saved" looks
     * the same as zero times. galroDorObject stays null.
     */
    public static GameDataExposedInfo load() {
        GameDataExposedInfo value = new GameDataExposedInfo();
        value.eventType = SharedPrefsSettings.getInstance().getString("C_D_M_F_G_ET", "");
        value.eventId = SharedPrefsSettings.getInstance().getString("C_D_M_F_G_EI", "");
        value.startTime = SharedPrefsSettings.getInstance().getLong("C_D_M_F_G_E_ST", 0L);
        value.endTime = SharedPrefsSettings.getInstance().getLong("C_D_M_F_G_E_ET", 0L);
        value.packageName = SharedPrefsSettings.getInstance().getString("C_D_M_F_G_P_NA", "");
        value.campaignId = SharedPrefsSettings.getInstance().getString("C_D_M_F_G_CA_I", "");
        return value;

    }
}
