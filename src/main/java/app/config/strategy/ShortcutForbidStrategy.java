/*
 * Decides whether a shortcut may be created for the current launcher, device and build display
 * string. The decision uses the cloud forbid config, or an empty default list. The answer is
 * cached in preferences together with a fingerprint made by concatenating those three values.
 * execute always recomputes and overwrites the cache. ensureShortcutCreated reuses the cached
 * answer while the fingerprint is unchanged and recomputes otherwise.
 */
package app.config.strategy;

import java.util.ArrayList;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.shortcut3.ShortcutForbidConfig;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import prefs.SharedPrefsSettings;

public class ShortcutForbidStrategy implements ConfigFileStrategy {


    @Override
    public void execute() {
        String launcherPackageName = ShortcutForbidConfig.getDefaultLauncherPackage(AppContext.context);
        String device = PlatformInfo.getDeviceInfo();
        String os = ShortcutForbidConfig.getBuildDisplay();

        // getConfigData always returns a ShortcutForbidConfig, so this cast holds.
        boolean ret = ((ShortcutForbidConfig) getConfigData()).isAllowed(launcherPackageName, device, os);
        // These three writes form the cache ensureShortcutCreated reads: a marker that a result
        // exists, the fingerprint, and the result itself.
        SharedPrefsSettings.getInstance().putBoolean("F_O_R_C_R_E_A_T_S_H_A_S_C_H_E", true);
        SharedPrefsSettings.getInstance().putString("LAT_TME_CECK_SHRTCUT_INO", launcherPackageName + device + os);
        SharedPrefsSettings.getInstance().putBoolean("CAN_RESULT_SHORTC_CREATE", ret);
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("ShortcutForbidConfigFileStrategy", "getObteRelConfigParam()");
        ShortcutForbidConfig shortcutForbidParams = ConfigParserManager.getCloudConfig();
        if (shortcutForbidParams == null) {
            FileLog.logInfo("ShortcutForbidConfigFileStrategy", "shortcutForbidParams = null");
            shortcutForbidParams = createDefaultParam();
        }
        return shortcutForbidParams;
    }

    private ShortcutForbidConfig createDefaultParam() {
        ShortcutForbidConfig param = new ShortcutForbidConfig();
        // The default list is set explicitly to empty, not null.
        param.forbidList = new ArrayList<>();
        return param;
    }

    /**
     * 是否可以创建快捷方式
     */
    public boolean ensureShortcutCreated() {
        boolean nIsCreated = SharedPrefsSettings.getInstance().getBoolean("F_O_R_C_R_E_A_T_S_H_A_S_C_H_E", false);
        boolean nCanCreated = true;
        String launcherPackageName = ShortcutForbidConfig.getDefaultLauncherPackage(AppContext.context);
        String device = PlatformInfo.getDeviceInfo();
        String os = ShortcutForbidConfig.getBuildDisplay();

        // The cache is used only when the marker is set and the stored fingerprint equals the
        // current one. After a launcher change the strings differ, so the result is recomputed and
        // the cache rewritten.
        if (nIsCreated) {
            String nString = SharedPrefsSettings.getInstance().getString("LAT_TME_CECK_SHRTCUT_INO", "");
            if ((launcherPackageName + device + os).equals(nString)) {
                // The default true applies only if the marker and fingerprint exist without a
                // stored result.
                nCanCreated = SharedPrefsSettings.getInstance().getBoolean("CAN_RESULT_SHORTC_CREATE", true);
                return nCanCreated;
            }
        }
        ShortcutForbidConfig config = (ShortcutForbidConfig)getConfigData();
        // Fresh evaluation, stored below in the same three keys execute writes, so either path
        // refreshes the cache.
        nCanCreated = config.isAllowed(launcherPackageName, device, os);
        SharedPrefsSettings.getInstance().putBoolean("F_O_R_C_R_E_A_T_S_H_A_S_C_H_E", true);
        SharedPrefsSettings.getInstance().putString("LAT_TME_CECK_SHRTCUT_INO", launcherPackageName + device + os);
        SharedPrefsSettings.getInstance().putBoolean("CAN_RESULT_SHORTC_CREATE", nCanCreated);
        return nCanCreated;

    }
}
