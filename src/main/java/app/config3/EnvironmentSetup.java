/*
 * Builds a fixed client configuration and a listener-parameter object from the current
 * CloudSwitches values, then hands both to ConfigFacade. init() passes every switch as read and
 * goes through ConfigFacade.init. enable() goes through ConfigFacade.initFromBuild instead. Each
 * call gets a fresh item from createConfig, so the two paths differ only in that first flag and in
 * the facade entry point.
 */
package app.config3;

import cloud.quavavex.CloudSwitches;
import com.tencent.wscl.wslib.platform.FileLog;
import config.ConfigItem;
import config.ConfigListener;
import app.device.ConfigFacade;

public final class EnvironmentSetup {

    public static final String TAG = "a";

    private EnvironmentSetup() {
    }

    public static void init() {
        // The seven values are read from CloudSwitches at the moment this runs, so the listener
        // gets a snapshot; a switch changed later is not picked up until init() or enable() is
        // called again.
        ConfigListener configParamInner = new ConfigListener(
                CloudSwitches.isEnabled(),
                CloudSwitches.isVerbose(),
                CloudSwitches.isReportOn(),
                CloudSwitches.isSampleOn(),
                CloudSwitches.getRetryLimit(),
                CloudSwitches.isCloudSwitchOn(),
                CloudSwitches.isCmdFlagOn()
        );
        FileLog.logInfo(TAG, "test_switch 初始化 设置ConfigParamInner initEnvironment ");
        ConfigFacade.init(createConfig(), configParamInner);

    }

    // Same parameters as init(), but with the first switch forced on.
    public static void enable() {
        ConfigListener configParamInner = new ConfigListener(
                true,
                CloudSwitches.isVerbose(),
                CloudSwitches.isReportOn(),
                CloudSwitches.isSampleOn(),
                CloudSwitches.getRetryLimit(),
                CloudSwitches.isCloudSwitchOn(),
                CloudSwitches.isCmdFlagOn());
        ConfigFacade.initFromBuild(createConfig(), configParamInner);

    }


    /**
     * Returns a new item on every call with the same fixed values: release environment on, log
     * level 2, and the debug, test, logcat, file-log, Google Play and feature flags all off.
     */
    private static config.ConfigItem createConfig() {
        config.ConfigItem item = new config.ConfigItem();
        item.debugSwitch = false;
        item.releaseEnv = true;
        item.testSwitch = false;
        item.logcatEnabled = false;
        item.fileLogEnabled = false;
        item.logLevel = 2;
        item.googlePlay = false;
        item.featureSwitch = false;
        item.lc = "YOUR_APP_KEY";
        return item;
    }

}
