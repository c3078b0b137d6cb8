package settings;

import android.text.TextUtils;

import prefs.SharedPrefsSettings;

/**
 * The four privacy-control switches a cloud command sends (see GalroDorPrivacyControlObsv). They
 * are kept in the shared settings; the device information for the servers reads them back: flag
 * three allows the Android ID, flag one the MAC address.
 */
public class SettingFlags {

    private static final String KEY_FLAGS = "PRIVACY_CONTROL_SETTING_FLAGS";

    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;

    /**
     * Stores the four switches as "1"/"0" separated by commas, replacing what was stored.
     */
    public void save() {
        String value = (flagOne ? "1" : "0") + "," + (flagTwo ? "1" : "0") + ","
                + (flagThree ? "1" : "0") + "," + (flagFour ? "1" : "0");
        SharedPrefsSettings.getInstance().putString(KEY_FLAGS, value);
    }

    /**
     * The switches last saved, or null when none were saved or the stored value is unreadable.
     */
    public static SettingFlags load() {
        String value = SharedPrefsSettings.getInstance().getString(KEY_FLAGS, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length < 4) {
            return null;
        }
        SettingFlags flags = new SettingFlags();
        flags.flagOne = "1".equals(parts[0]);
        flags.flagTwo = "1".equals(parts[1]);
        flags.flagThree = "1".equals(parts[2]);
        flags.flagFour = "1".equals(parts[3]);
        return flags;
    }

    @Override
    public String toString() {
        return "SettingFlags{flagOne=" + flagOne + ", flagTwo=" + flagTwo + ", flagThree=" + flagThree
                + ", flagFour=" + flagFour + "}";
    }
}
