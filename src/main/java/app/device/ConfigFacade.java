package app.device;

import config.ConfigItem;
import config.ConfigListener;
import config.SyncEnvironment;

/**
 * Static facade over SyncEnvironment. Each method forwards one call, so values and defaults come
 * from SyncEnvironment. Letters in these names need not match the target, e.g. isFlagQ reads
 * isFlagC.
 */
public final class ConfigFacade {

    public static final String PREFIX = "a";

    /**
     * Forwards item and listener to SyncEnvironment.init.
     */
    public static void addConfigItem(ConfigItem item, ConfigListener listener) {
        SyncEnvironment.init(item, listener);
    }

    /**
     * Forwards to SyncEnvironment.initFromBuild with the same arguments. Nothing here removes
     * item.
     */
    public static void removeConfigItem(ConfigItem item, ConfigListener listener) {
        SyncEnvironment.initFromBuild(item, listener);
    }

    public static int getCodeA() {
        return SyncEnvironment.getVersionMajor();
    }

    public static int getCodeB() {
        return SyncEnvironment.getVersionMinor();
    }

    public static int getCodeC() {
        return SyncEnvironment.getVersionPatch();
    }

    public static boolean isFlagD() {
        return SyncEnvironment.isReleaseEnv();
    }

    /**
     * The test environment is any build not set to the release environment (see isFlagD).
     */
    public static boolean isTestEnvironment() {
        return !SyncEnvironment.isReleaseEnv();
    }

    public static boolean isFlagE() {
        return SyncEnvironment.isDebugSwitch();
    }

    public static boolean isFlagF() {
        return SyncEnvironment.isFeatureSwitch();
    }

    public static boolean isFlagG() {
        return SyncEnvironment.isDefaultOptionEnabled();
    }

    public static boolean isFlagH() {
        return SyncEnvironment.isSecondaryDebug();
    }

    public static String getLabelByCode(int code) {
        return SyncEnvironment.getSyncUrlPrefix(code);
    }

    public static String getLabelI() {
        return SyncEnvironment.getSyncDeviceUrl();
    }

    public static boolean isFlagJ() {
        return SyncEnvironment.isSyncEnabled();
    }

    public static String getTextK() {
        return SyncEnvironment.getAndroidUrl();
    }

    public static String getTextL() {
        return SyncEnvironment.getBaseUrl();
    }

    public static String getTextM() {
        return SyncEnvironment.getUploadUrl();
    }

    public static String getTextN() {
        return SyncEnvironment.getPmirUrl();
    }

    public static String getTextO() {
        return SyncEnvironment.getQrLoginUrl();
    }

    public static boolean isFlagP() {
        return SyncEnvironment.isFileLogEnabled();
    }

    public static boolean isFlagQ() {
        return SyncEnvironment.isLogcatEnabled();
    }

    public static String getTextR() {
        return SyncEnvironment.getBhUrl();
    }

    public static String getTextS() {
        return SyncEnvironment.getSyncServerIp();
    }

    public static String getFeedbackUrl() {
        return SyncEnvironment.getFeedbackUrl();
    }

    public static boolean isFlagU() {
        return SyncEnvironment.isGooglePlay();
    }

    public static String getTextV() {
        return SyncEnvironment.getJsyncUrl();
    }

    public static boolean isFlagW() {
        return SyncEnvironment.isServerReachable();
    }

    public static boolean isFlagX() {
        return SyncEnvironment.isDebugOptionEnabled();
    }

    public static String getTextY() {
        return SyncEnvironment.getMedReportUrl();
    }

    public static String getTextZ() {
        return SyncEnvironment.getFirstServerIp();
    }

    public static String getTextA() {
        return SyncEnvironment.getPasswordUrl();
    }

    public static String getTextB() {
        return SyncEnvironment.getPmirUrlFixed();
    }

    public static String getTextC() {
        return SyncEnvironment.getSecondServerIp();
    }

    public static String getTextD() {
        return SyncEnvironment.getThirdServerIp();
    }

    public static String getTextE() {
        return SyncEnvironment.getFourthServerIp();
    }

    public static int getCountF() {
        return SyncEnvironment.getServerPort();
    }

    public static int getCountG() {
        return SyncEnvironment.getServerPortSecure();
    }

    /**
     * Synchronized on ConfigFacade.class, so it serializes only with the other synchronized
     * methods here, not with direct SyncEnvironment access.
     */
    public static synchronized String getSyncedText() {
        return SyncEnvironment.getLcCode();
    }

    /**
     * Shares the class lock with getSyncedText, so a read never runs while this write is in
     * progress through the facade.
     */
    public static synchronized void storeValue(String result) {
        SyncEnvironment.setLcCode(result);
    }

    public static String getTextI() {
        return SyncEnvironment.getFirstKey();
    }

    public static String getTextJ() {
        return SyncEnvironment.getSecondKey();
    }

    public static String getAltTextK() {
        return SyncEnvironment.getThirdKey();
    }

    /**
     * Reads getSyncCountConfig. setMode writes through setSyncCount, a different call.
     */
    public static int getCountL() {
        return SyncEnvironment.getSyncCountConfig();
    }

    public static int getCountM() {
        return SyncEnvironment.getSyncLastDay();
    }

    /**
     * Writes the value read back by getCountM.
     */
    public static void setLevel(int level) {
        SyncEnvironment.setSyncLastDay(level);
    }

    public static void setMode(int value) {
        SyncEnvironment.setSyncCount(value);
    }

    public static boolean isFlagN() {
        return SyncEnvironment.isReservedOptionEnabled();
    }

    /**
     * Private: static use only.
     */
    private ConfigFacade() {
    }

    /**
     * Holds the same class lock, so it cannot run alongside getSyncedText or storeValue.
     */
    public static synchronized boolean isFlagO() {
        return SyncEnvironment.shouldUpdateNow();
    }

}
