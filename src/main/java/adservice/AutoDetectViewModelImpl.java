package adservice;

import prefs.SharedPrefsSettings;

/**
 * Keeps the personalised ad recommendation switch in the app's settings; on until the user turns
 * it off.
 */
public class AutoDetectViewModelImpl implements AutoDetectViewModel {

    private static final String KEY_SWITCH = "AD_PERSONAL_RECOMMEND";

    @Override
    public boolean isSwitchOn() {
        return SharedPrefsSettings.getInstance().getBoolean(KEY_SWITCH, true);
    }

    @Override
    public void setSwitchOn(boolean on) {
        SharedPrefsSettings.getInstance().putBoolean(KEY_SWITCH, on);
    }
}
