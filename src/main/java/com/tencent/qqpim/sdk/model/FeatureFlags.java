package com.tencent.qqpim.sdk.model;

import com.tencent.qqpim.galrodor.loginfo.LogSettings;
import com.tencent.qqpim.cloud.switchcmd.SwitchStore;
import app.config.strategy.ConfigStrategyFactory;

/**
 * Feature control flags
 */
public class FeatureFlags {

    /**
     * These static fields are fallbacks. While the cloud command config version is cloud_quavavex_3_0
     * (case-insensitive), every getter ignores them.
     */
    private static boolean contactsEnabled = false;

    private static boolean photoEnabled = false;

    private static boolean groupsEnabled = false;

    private static boolean calendarEnabled = false;

    private static boolean smsEnabled = false;

    /**
     * The defaults 4 and 2 hold only until a setter runs, and only outside cloud_quavavex_3_0.
     */
    private static short retryCount = 4;

    private static int batchSize = 2;

    private static boolean verboseLogging = false;

    public static boolean getContactsEnabled() {
        return contactsEnabled;
    }

    public static void setContactsEnabled(boolean contactsEnabled) {
        FeatureFlags.contactsEnabled = contactsEnabled;
    }

    /**
     * Under cloud_quavavex_3_0, setPhotoEnabled has no effect on this result. The config chain and its
     * version must be non-null, or this throws NullPointerException.
     */
    public static boolean getPhotoEnabled() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return LogSettings.isLogEnabled();
        }
        return photoEnabled;
    }

    public static void setPhotoEnabled(boolean photoEnabled) {
        FeatureFlags.photoEnabled = photoEnabled;
    }

    /**
     * Same switch as above: under cloud_quavavex_3_0 this returns SwitchStore.isSwitchEnabled() and
     * ignores groupsEnabled.
     */
    public static boolean getGroupsEnabled() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return SwitchStore.isSwitchEnabled();
        }
        return groupsEnabled;
    }

    public static void setGroupsEnabled(boolean groupsEnabled) {
        FeatureFlags.groupsEnabled = groupsEnabled;
    }

    public static boolean getCalendarEnabled() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return LogSettings.isNeedLogcat();
        }
        return calendarEnabled;
    }

    public static void setCalendarEnabled(boolean calendarEnabled) {
        FeatureFlags.calendarEnabled = calendarEnabled;
    }

    public static boolean getSmsEnabled() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return LogSettings.isNeedLogFile();
        }
        return smsEnabled;
    }

    public static void setSmsEnabled(boolean smsEnabled) {
        FeatureFlags.smsEnabled = smsEnabled;
    }

    /**
     * Under cloud_quavavex_3_0 this returns LogSettings.getLogLevel(), so setRetryCount has no effect
     * there.
     */
    public static short getRetryCount() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return LogSettings.getLogLevel();
        }
        return retryCount;
    }

    public static void setRetryCount(short retryCount) {
        FeatureFlags.retryCount = retryCount;
    }

    /**
     * Under cloud_quavavex_3_0 this returns LogSettings.getUploadType() instead of batchSize.
     */
    public static int getBatchSize() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return LogSettings.getUploadType();
        }
        return batchSize;
    }

    public static void setBatchSize(int batchSize) {
        FeatureFlags.batchSize = batchSize;
    }

    public static boolean getVerboseLogging() {
        //云通信统一配置
        if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
            return SwitchStore.isDeepEnabled();
        }
        return verboseLogging;
    }

    public static void setVerboseLogging(boolean verboseLogging) {
        FeatureFlags.verboseLogging = verboseLogging;
    }
}
