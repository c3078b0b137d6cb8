package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 40653: big-file download switch
 */
public class SwitchConfigStrategy implements ConfigFileStrategy {

    private static final String TAG = "SwitchConfigStrategy";

    /**
     * Nothing to apply on update; the download checks read the config when they need it.
     */
    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    /**
     * The parsed SwitchConfig, or null when there is none (callers treat null as switched off).
     */
    @Override
    public Object getConfigData() {
        return ConfigParserManager.getLoginConfig();
    }
}
