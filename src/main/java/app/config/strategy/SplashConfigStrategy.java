/*
 * Acts on the parsed splash config instead of exposing it: execute asks every entry of the splash
 * config to download all its resources, and getConfigData always returns null.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;

import com.tencent.qqpim.common.configfile.parse.splash.ParsedSplashConfig;
import com.tencent.qqpim.common.configfile.parse.splash.SplashEntry;

public class SplashConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        ParsedSplashConfig parsedSplashConfig = ConfigParserManager.getSplashConfig();
        // Nothing is downloaded when no splash config has been parsed.
        if (null != parsedSplashConfig) {
            for (SplashEntry splashParam : parsedSplashConfig.entries) {
                splashParam.downloadAll();
            }
        }
    }

    @Override
    public Object getConfigData() {
        return null;
    }
}
