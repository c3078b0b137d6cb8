/*
 * Persists global parameters as one delimited string in shared preferences and rebuilds them from
 * it. execute takes the parsed white-list config (or built-in defaults), joins its ten fields with
 * "@@" and stores the result. getConfigData and getGlobalParams read that string back and parse it
 * into a fresh GlobalParams. The readers never consult the parser directly, so until execute has
 * run once they return defaults.
 */
package app.config.strategy;

import android.text.TextUtils;

import app.configfile.parse.ConfigParserManager;
import app.globalconfig.GlobalParams;
import app.syvatra.AppMarketUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import prefs.SharedPrefsSettings;

public class GlobalParamsConfigStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        FileLog.logInfo("GlobalParamsConfigFileStrategy", "execConfigFileStrategy()");
        GlobalParams globalParams = ConfigParserManager.getWhiteListConfig();
        if (globalParams == null) {
            FileLog.logInfo("GlobalParamsConfigFileStrategy", "globalParams = null");
            globalParams = createDefaultGlobalParams();
        }
        // Field order here is the contract with parseGlobalParams, which reads positions 0 to 9,
        // so adding or moving a field means changing both. With defaults the stored text is
        // "cloud_quavavex_3_0@@true@@true@@true@@true@@<pkg>@@3600@@false@@0@@100".
        String galroDorVersion = globalParams.galroDorVersion;
        boolean sharkHalfLongConnection = globalParams.sharkHalfLongConnection;
        boolean uninstallDaemon = globalParams.uninstallDaemon;
        boolean multiPhoneSmallSelect = globalParams.multiPhoneSmallSelect;
        boolean syvaTra = globalParams.syvaTra;
        String scoreMarketApp = globalParams.scoreMarketApp;
        long syncAccountInterval = globalParams.syncAccountInterval;
        boolean bgRandomTask = globalParams.bgRandomTask;
        int bgRandomTaskDelay = globalParams.bgRandomTaskDelay;
        int syncSyvaTraRate = globalParams.syncSyvaTraRate;
        String globalParamsStr = galroDorVersion + "@@" + sharkHalfLongConnection + "@@" + uninstallDaemon + "@@" + multiPhoneSmallSelect + "@@" + syvaTra + "@@" + scoreMarketApp + "@@"
                + syncAccountInterval + "@@" + bgRandomTask + "@@" + bgRandomTaskDelay +"@@" + syncSyvaTraRate;
        SharedPrefsSettings.getInstance().putString("", globalParamsStr);
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("GlobalParamsConfigFileStrategy", "getGlobalPrams()");
        GlobalParams defaultParams = new GlobalParams();
        // An absent or empty stored string yields the defaults without parsing.
        String globalParamsStr = SharedPrefsSettings.getInstance().getString("", "");
        if (TextUtils.isEmpty(globalParamsStr)) {
        	return createDefaultGlobalParams();
        }
        parseGlobalParams(defaultParams, globalParamsStr);
        return defaultParams;
    }
    
    /**
     * Same logic as getConfigData with a typed return, so callers need no cast.
     */
    public GlobalParams getGlobalParams() {
        FileLog.logInfo("GlobalParamsConfigFileStrategy", "getGlobalPrams()");
        GlobalParams defaultParams = new GlobalParams();
        String globalParamsStr = SharedPrefsSettings.getInstance().getString("", "");
        if (TextUtils.isEmpty(globalParamsStr)) {
            return createDefaultGlobalParams();
        }
        parseGlobalParams(defaultParams, globalParamsStr);
        return defaultParams;
    }

    /**
     * Built-in values used when no config was parsed or when the stored string is empty or too
     * short.
     */
    private GlobalParams createDefaultGlobalParams() {
        GlobalParams defaultParams = new GlobalParams();
        defaultParams.galroDorVersion = "cloud_quavavex_3_0";
        defaultParams.sharkHalfLongConnection = true;
        defaultParams.uninstallDaemon = true;
        defaultParams.multiPhoneSmallSelect = true;
        defaultParams.syvaTra = true;
        defaultParams.scoreMarketApp = AppMarketUtils.getQqDownloaderPackage();
        defaultParams.syncAccountInterval = 60*60;
        defaultParams.bgRandomTask = false;
        defaultParams.bgRandomTaskDelay = 0;
        defaultParams.syncSyvaTraRate = 100;
        return defaultParams;
    }

    /**
     * @param destParams 保存结果的对象
     * @param value 待解析的数据
     */
    private void parseGlobalParams(GlobalParams destParams, String value) {
        // split drops trailing empty strings, so a value whose last fields are blank may come back
        // with fewer than ten parts and fall to the defaults. Parts beyond the tenth are ignored.
        String[] params = value.split("@@");
        if (params.length > 0) {
            if (params.length >= 10) {
                destParams.galroDorVersion = StringUtil.nullToEmpty(params[0]);
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // including "null", becomes false.
                destParams.sharkHalfLongConnection = Boolean.valueOf(params[1]);
                destParams.uninstallDaemon = Boolean.valueOf(params[2]);
                destParams.multiPhoneSmallSelect = Boolean.valueOf(params[3]);
                destParams.syvaTra = Boolean.valueOf(params[4]);
                destParams.scoreMarketApp = StringUtil.nullToEmpty(params[5]);
                // Long.valueOf and Integer.valueOf throw NumberFormatException on non-numeric
                // text, which leaves destParams partly filled and reaches the caller.
                destParams.syncAccountInterval = Long.valueOf(params[6]);
                destParams.bgRandomTask = Boolean.valueOf(params[7]);
                destParams.bgRandomTaskDelay = Integer.valueOf(params[8]);
                destParams.syncSyvaTraRate = Integer.valueOf(params[9]);
            } else {
                // With fewer than ten parts, destParams is filled from the defaults through
                // copyGlobalParams instead of being partly parsed.
                GlobalParams defaultGlobalParams = createDefaultGlobalParams();
                copyGlobalParams(destParams, defaultGlobalParams);
            }
        } else {
            GlobalParams defaultGlobalParams = createDefaultGlobalParams();
            copyGlobalParams(destParams, defaultGlobalParams);
        }
    }

    /**
     * Copies the listed fields from the defaults into destParams; any field not assigned here
     * keeps whatever destParams already holds.
     */
    private void copyGlobalParams(GlobalParams destParams, GlobalParams defaultGlobalParams) {
        destParams.galroDorVersion = defaultGlobalParams.galroDorVersion;
        destParams.sharkHalfLongConnection = defaultGlobalParams.sharkHalfLongConnection;
        destParams.uninstallDaemon = defaultGlobalParams.uninstallDaemon;
        destParams.multiPhoneSmallSelect = defaultGlobalParams.multiPhoneSmallSelect;
        destParams.syvaTra = defaultGlobalParams.syvaTra;
        destParams.scoreMarketApp = defaultGlobalParams.scoreMarketApp;
        destParams.syncAccountInterval = defaultGlobalParams.syncAccountInterval;
        destParams.syncSyvaTraRate = defaultGlobalParams.syncSyvaTraRate;
    }
}
