package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;

import thirdparty.ThirdPartyConfig;

/**
 * 40655: install order of the third-party installers
 */
public class ThirdPartyConfigStrategy implements ConfigFileStrategy {

    private static final String TAG = "ThirdPartyConfigStrategy";

    /**
     * Nothing to apply on update; the installers read the config when they need it.
     */
    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    /**
     * Never returns null. Without a parsed file the fallback is a fresh config: disabled, with
     * empty package lists.
     */
    @Override
    public Object getConfigData() {
        ThirdPartyConfig config = ConfigParserManager.getDeviceConfig();
        if (config == null) {
            config = new ThirdPartyConfig();
        }
        return config;
    }
}
