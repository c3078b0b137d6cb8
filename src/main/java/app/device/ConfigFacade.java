/*
 * Gives the rest of the app static access to SyncEnvironment's settings: build version parts,
 * environment and debug switches, service URLs, server addresses and ports, keys, and sync
 * counters. Nothing is stored here, so each call reads or writes SyncEnvironment at that moment.
 * init and initFromBuild pass a ConfigItem and ConfigListener straight through. getSyncedText,
 * storeValue and shouldUpdateNow are synchronized static methods, so they share the ConfigFacade
 * class lock and run one at a time when reached through this class.
 */
package app.device;

import config.ConfigItem;
import config.ConfigListener;
import config.SyncEnvironment;

/**
 * Static facade over SyncEnvironment. Each method forwards one call, so values and defaults come
 * from SyncEnvironment; a forwarding method has the name of the SyncEnvironment method it calls.
 */
public final class ConfigFacade {

    public static final String PREFIX = "a";

    /**
     * Passes the item and listener to SyncEnvironment.init unchanged; any checking or storing of
     * them is done there.
     */
    public static void init(ConfigItem item, ConfigListener listener) {
        SyncEnvironment.init(item, listener);
    }

    /**
     * Forwards to SyncEnvironment.initFromBuild with the same arguments.
     */
    public static void initFromBuild(ConfigItem item, ConfigListener listener) {
        SyncEnvironment.initFromBuild(item, listener);
    }

    /**
     * Major, minor and patch come from three separate calls, so a caller building a version string
     * reads each part on its own.
     */
    public static int getVersionMajor() {
        return SyncEnvironment.getVersionMajor();
    }

    public static int getVersionMinor() {
        return SyncEnvironment.getVersionMinor();
    }

    public static int getVersionPatch() {
        return SyncEnvironment.getVersionPatch();
    }

    public static boolean isReleaseEnv() {
        return SyncEnvironment.isReleaseEnv();
    }

    /**
     * The test environment is any build not set to the release environment (see isReleaseEnv).
     */
    public static boolean isTestEnvironment() {
        return !SyncEnvironment.isReleaseEnv();
    }

    public static boolean isDebugSwitch() {
        return SyncEnvironment.isDebugSwitch();
    }

    public static boolean isFeatureSwitch() {
        return SyncEnvironment.isFeatureSwitch();
    }

    public static boolean isDefaultOptionEnabled() {
        return SyncEnvironment.isDefaultOptionEnabled();
    }

    public static boolean isSecondaryDebug() {
        return SyncEnvironment.isSecondaryDebug();
    }

    /**
     * The code is passed through unchanged; which prefix a code maps to is decided by
     * SyncEnvironment.
     */
    public static String getSyncUrlPrefix(int code) {
        return SyncEnvironment.getSyncUrlPrefix(code);
    }

    public static String getSyncDeviceUrl() {
        return SyncEnvironment.getSyncDeviceUrl();
    }

    public static boolean isSyncEnabled() {
        return SyncEnvironment.isSyncEnabled();
    }

    public static String getAndroidUrl() {
        return SyncEnvironment.getAndroidUrl();
    }

    public static String getBaseUrl() {
        return SyncEnvironment.getBaseUrl();
    }

    public static String getUploadUrl() {
        return SyncEnvironment.getUploadUrl();
    }

    public static String getPmirUrl() {
        return SyncEnvironment.getPmirUrl();
    }

    public static String getQrLoginUrl() {
        return SyncEnvironment.getQrLoginUrl();
    }

    public static boolean isFileLogEnabled() {
        return SyncEnvironment.isFileLogEnabled();
    }

    public static boolean isLogcatEnabled() {
        return SyncEnvironment.isLogcatEnabled();
    }

    public static String getBhUrl() {
        return SyncEnvironment.getBhUrl();
    }

    public static String getRsaPublicKeyForSync() {
        return SyncEnvironment.getRsaPublicKeyForSync();
    }

    public static String getFeedbackUrl() {
        return SyncEnvironment.getFeedbackUrl();
    }

    public static boolean isGooglePlay() {
        return SyncEnvironment.isGooglePlay();
    }

    public static String getJsyncUrl() {
        return SyncEnvironment.getJsyncUrl();
    }

    public static boolean isServerReachable() {
        return SyncEnvironment.isServerReachable();
    }

    public static boolean isDebugOptionEnabled() {
        return SyncEnvironment.isDebugOptionEnabled();
    }

    public static String getMedReportUrl() {
        return SyncEnvironment.getMedReportUrl();
    }

    /**
     * Each of the four server addresses has its own getter forwarding to the matching
     * SyncEnvironment getter; this class has no list, ordering or fallback between them.
     */
    public static String getFirstServerIp() {
        return SyncEnvironment.getFirstServerIp();
    }

    public static String getPasswordUrl() {
        return SyncEnvironment.getPasswordUrl();
    }

    public static String getPmirUrlFixed() {
        return SyncEnvironment.getPmirUrlFixed();
    }

    public static String getSecondServerIp() {
        return SyncEnvironment.getSecondServerIp();
    }

    public static String getThirdServerIp() {
        return SyncEnvironment.getThirdServerIp();
    }

    public static String getFourthServerIp() {
        return SyncEnvironment.getFourthServerIp();
    }

    public static int getServerPort() {
        return SyncEnvironment.getServerPort();
    }

    public static int getServerPortSecure() {
        return SyncEnvironment.getServerPortSecure();
    }

    /**
     * Reads SyncEnvironment.getLcCode, so the name differs from the method called; the class lock
     * keeps this read from overlapping storeValue or shouldUpdateNow calls made through the
     * facade.
     */
    public static synchronized String getSyncedText() {
        return SyncEnvironment.getLcCode();
    }

    /**
     * Writes through SyncEnvironment.setLcCode, the counterpart of the getLcCode read in
     * getSyncedText, under the same class lock.
     */
    public static synchronized void storeValue(String result) {
        SyncEnvironment.setLcCode(result);
    }

    public static String getFirstKey() {
        return SyncEnvironment.getFirstKey();
    }

    public static String getSecondKey() {
        return SyncEnvironment.getSecondKey();
    }

    public static String getThirdKey() {
        return SyncEnvironment.getThirdKey();
    }

    public static int getSyncCountConfig() {
        return SyncEnvironment.getSyncCountConfig();
    }

    public static int getSyncLastDay() {
        return SyncEnvironment.getSyncLastDay();
    }

    /**
     * Writes the value read back by getSyncLastDay.
     */
    public static void setSyncLastDay(int level) {
        SyncEnvironment.setSyncLastDay(level);
    }

    /**
     * The value goes through with no range check, so zero or negative counts reach SyncEnvironment
     * as given.
     */
    public static void setSyncCount(int value) {
        SyncEnvironment.setSyncCount(value);
    }

    public static boolean isReservedOptionEnabled() {
        return SyncEnvironment.isReservedOptionEnabled();
    }

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ConfigFacade() {
    }

    /**
     * Shares the class lock with getSyncedText and storeValue, so none of the three overlap when
     * called through this facade.
     */
    public static synchronized boolean shouldUpdateNow() {
        return SyncEnvironment.shouldUpdateNow();
    }

}
