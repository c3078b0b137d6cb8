package config;

/**
 * Build parameters that SyncEnvironment applies first at start-up: environment (release or test),
 * logging, channel flags and the LC code. Not the app.protocol wire struct of the same simple name.
 */
public class ConfigItem {
    public boolean releaseEnv;
    public boolean testSwitch;
    public boolean logcatEnabled;
    public boolean fileLogEnabled;
    public int logLevel;
    public boolean googlePlay;
    public boolean featureSwitch;
    public boolean debugSwitch;
    public String lc;
}
