/*
 * Logs one line on execute and returns ConfigParserManager's parsed file config as its data, with
 * no fallback when that config is absent.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;

import com.tencent.wscl.wslib.platform.FileLog;

public class DefaultConfigStrategy implements ConfigFileStrategy {
    private static final String TAG = "y";

    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy");
    }

    @Override
    public Object getConfigData() {
        return ConfigParserManager.getFileConfig();
    }
}
