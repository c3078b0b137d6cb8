package app.download.helper;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;

import app.installer.vendor.VivoJumpChecker;
import app.switchconfig.SwitchConfig;
import app.config.strategy.ConfigStrategyFactory;

/**
 * Helper class for checking big file download permissions
 */
public class BigFileChecker {
    public static final String TAG = SwitchConfig.class.getSimpleName();

    /**
     * Get global switch config
     *
     * @return SwitchConfig or null
     */
    public static SwitchConfig getBigFileConfig() {
        // The cast throws ClassCastException if the factory holds another config type; callers
        // below allow a null result.
        return (SwitchConfig) ConfigStrategyFactory.getStrategy40653().getConfigData();
    }

    /**
     * Check if config is enabled and the current time lies within its validity period
     *
     * @param config The SwitchConfig to check
     * @return true if config is valid now
     */
    public static boolean isConfigActive(SwitchConfig config) {
        // Both bounds are inclusive, so a config is active at exactly startTime and at exactly
        // endTime; a null config is never active.
        long currentTime = System.currentTimeMillis();
        return config != null && config.startTime <= currentTime && config.endTime >= currentTime && config.switchOn;
    }

    /**
     * Checks whether the given item matches the big file rules of the provided configuration.
     *
     * @param switchConfig  The configuration object for file download restrictions.
     * @param item The item to check.
     * @return True if a rule matches the item, False otherwise.
     */
    public static boolean isFileAllowed(SwitchConfig switchConfig, DownloadItem item) {
        if (item == null) {
            return false;
        }
        // The vivo check comes before the config check, so it allows the item even with no active
        // config.
        if (VivoJumpChecker.isVivoTrampolineAvailable()) {
            return true;
        }
        if (!isConfigActive(switchConfig)) {
            return false;
        }
        // Any one rule is enough. A bigFileLimit of -1 turns the size rule off. Size is fileSize
        // divided by 1024 twice with integer division: 157,286,400 gives 150, which exceeds a
        // limit of 100.
        return switchConfig.effectiveRange == 2
                || (switchConfig.effectiveRange == 1 && item.category == DownloadItem.CATEGORY_GAME)
                || (switchConfig.extraEffectivePkgs != null && switchConfig.extraEffectivePkgs.contains(item.packageName))
                || (switchConfig.minSize != -1 && switchConfig.minSize < (item.fileSize / 1024 / 1024));
    }

    /**
     * Get the current max big file limit
     *
     * @return Size in MB, default 100 if not set
     */
    public static int getBigFileLimit() {
        SwitchConfig config = getBigFileConfig();
        // Falls back to 100 when there is no config or the limit is -1. Logged on every call.
        int limit = (config != null && config.minSize != -1) ? config.minSize : 100;
        FileLog.logInfo(TAG, "getBigFileLimit " + limit);
        return limit;
    }

    /**
     * Check if file size exceeds the big file limit
     *
     * @param downloadItem The DownloadItem to check
     * @return true if file size exceeds the big file limit
     */
    public static boolean isOverBigFileLimit(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return false;
        }
        // Strict comparison after truncation: 104,857,600 gives 100, which is not over a limit of
        // 100.
        return getBigFileLimit() < (downloadItem.fileSize / 1024 / 1024);
    }
}
