package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 40887: desktop icon replacement
 */
public class DesktopIconConfigStrategy implements ConfigFileStrategy {

    private static final String TAG = "DesktopIconConfigStrategy";

    /**
     * Nothing to apply on update; LauncherAliasManager loads the config on demand.
     */
    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    /**
     * The parsed DesktopIconConfig, or null when there is none (the caller then loads it later).
     */
    @Override
    public Object getConfigData() {
        return ConfigParserManager.getFeatureConfig();
    }
}
