package config;

/**
 * Command switches applied on top of the build parameters at start-up: whether commands apply at
 * all, the log commands (file log, logcat, level) and the mode command (test or release).
 */
public class ConfigListener {
    public final boolean applyCommands;
    public final boolean applyLogCommands;
    public final boolean fileLogEnabled;
    public final boolean logcatEnabled;
    public final short logLevel;
    public final boolean applyModeCommands;
    public final boolean testMode;

    public ConfigListener(boolean applyCommands, boolean applyLogCommands, boolean fileLogEnabled,
                          boolean logcatEnabled, short logLevel, boolean applyModeCommands, boolean testMode) {
        this.applyCommands = applyCommands;
        this.applyLogCommands = applyLogCommands;
        this.fileLogEnabled = fileLogEnabled;
        this.logcatEnabled = logcatEnabled;
        this.logLevel = logLevel;
        this.applyModeCommands = applyModeCommands;
        this.testMode = testMode;
    }
}
