package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 40654: install prompt switch
 */
public class SwitchConfigLegacyStrategy implements ConfigFileStrategy {

    private static final String TAG = "SwitchConfigLegacyStrategy";

    /**
     * Nothing to apply on update; the install prompt reads the config when it needs it.
     */
    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    /**
     * The parsed SwitchConfigLegacy, or null when there is none (callers treat null as switched
     * off).
     */
    @Override
    public Object getConfigData() {
        return ConfigParserManager.getAccountConfig();
    }
}
