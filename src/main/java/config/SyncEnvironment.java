/*
 * Sets up the sync environment and exposes it. init and initFromBuild both run doInit. doInit
 * copies a ConfigItem into the static EnvFlags and then lets a default build and the listener's
 * command flags override them. It then passes the log flags to FileLog and stores the server host,
 * version, database directory and first-run defaults in SharedPrefsSettings. Last, it loads the
 * build's LC code and channel. AppContext.context must be set before init. The public getters read
 * EnvFlags or delegate to EnvUrls and EnvServers, so their answers reflect the last init. The
 * class also keeps sync-frequency counters and an update-check throttle in settings.
 */
package config;

import android.text.TextUtils;

import app.AppContext;
import app.util.BuildInfoReader;

import com.tencent.wscl.wslib.platform.DateUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

/**
 * 同步环境配置总入口
 *
 */
public final class SyncEnvironment {
    public static final String TAG = "b";

    /**
     * Filled by doInit from the package versionName; all stay 0 until init runs or when parsing
     * fails before reaching them.
     */
    private static int versionMajor = 0;
    private static int versionMinor = 0;
    private static int versionPatch = 0;
    private static int versionCode = 0;

    private SyncEnvironment() {
    }

    public static void init(ConfigItem configItem, ConfigListener configListener) {
        doInit(configItem, configListener);
    }

    /**
     * Takes the same path as init; both end in doInit.
     */
    public static void initFromBuild(ConfigItem configItem, ConfigListener configListener) {
        doInit(configItem, configListener);
    }

    private static void doInit(ConfigItem item, ConfigListener configListener) {
        // The order matters. Global params come first so that the default-build reset and the
        // command flags in applyFlags can override them. initLogSettings follows so that FileLog
        // receives the final log flags.
        applyGlobalParams(item);
        // configListener is dereferenced directly, so it must not be null, unlike the ConfigItem.
        applyFlags(configListener.applyCommands, configListener.applyLogCommands, configListener.fileLogEnabled,
                configListener.logcatEnabled, configListener.logLevel, configListener.applyModeCommands,
                configListener.testMode);
        initLogSettings();
        SettingsStore settings = SharedPrefsSettings.getInstance();
        // The host depends on releaseEnv as applyFlags left it, so this must run after applyFlags.
        String serverHost = getSyncServerHost();
        settings.putString("BELNONOR_SERVER_URL", serverHost);

        //版本更新相关属性
        //软件版本号
        String packageName = AppContext.context.getPackageName();
        try {
            String strVersionName = AppContext.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            settings.putString("VERSION", strVersionName);
            // Single-digit parts are read by character position, for example "3.7.2" gives major
            // 3, minor 7 and patch 2. Any exception, such as a name shorter than three characters,
            // stops the parse and leaves the later fields unchanged.
            versionMajor = strVersionName.charAt(0) - '0';
            versionMinor = strVersionName.charAt(2) - '0';
            // Only a name exactly five characters long sets the patch, so "3.7" leaves
            // versionPatch at its previous value.
            if (strVersionName.length() == 5) {
                versionPatch = strVersionName.charAt(4) - '0';
            }
            versionCode = AppContext.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //数据库目录
        settings.putString("BELNONOR_DB_DIR",
                AppContext.context.getFilesDir().getPath() + "/files/" + "");

        // This writes true when the key is absent or already true, so a stored false is kept.
        if (settings.getBoolean("LAST_SHUT_DOWN_SUC", true)) {
            settings.putBoolean("LAST_SHUT_DOWN_SUC", true);
        }

        // Loads LC code.
        loadLcCode();
        initFirstRun();
    }

    private static void loadLcCode() {
        BuildInfoReader buildInfoReader = new BuildInfoReader();
        String lcCode = buildInfoReader.getLcCodeFromBuild();
        // An empty LC from the build keeps the value set by applyGlobalParams.
        if (!TextUtils.isEmpty(lcCode)) {
            setLcCode(pickLcCode(lcCode));
        }
        // The channel is applied after the ConfigItem, so "googleplay" or "default" overrides its
        // googlePlay flag.
        applyChannel(buildInfoReader);
    }

    /**
     * @brief 应用构造信息参数
     */
    private static void applyGlobalParams(ConfigItem globalParams) {

        // A null item leaves every EnvFlags field at its current value, which on the first init is
        // the static default.
        if (globalParams == null) {
            return;
        }

        // 初始化环境
        EnvFlags.releaseEnv = globalParams.releaseEnv;

        EnvFlags.testSwitch = globalParams.testSwitch;
        EnvFlags.logcatEnabled = globalParams.logcatEnabled;
        EnvFlags.fileLogEnabled = globalParams.fileLogEnabled;
        EnvFlags.logLevel = globalParams.logLevel;
        EnvFlags.googlePlay = globalParams.googlePlay;
        EnvFlags.featureSwitch = globalParams.featureSwitch;
        // Both sharkReleaseEnv and syncEnabled follow releaseEnv as copied here. A later
        // setReleaseMode or setTestMode resets syncEnabled but leaves sharkReleaseEnv as it is.
        EnvFlags.sharkReleaseEnv = EnvFlags.releaseEnv;
        FileLog.logInfo(TAG, "test_switch doInitEnvironmentWithBuildConfig 设置 ConfigParamsInner.SHARK_RELEASE_ENV=" + EnvFlags.sharkReleaseEnv);

        EnvFlags.debugSwitch = globalParams.debugSwitch;
        EnvFlags.syncEnabled = EnvFlags.releaseEnv;
        // LC goes through pickLcCode here and again in setLcCode and getLcCode.
        EnvFlags.lcCode = pickLcCode(globalParams.lc);
        FileLog.logInfo("LcTest", "globalParams.LC: " + globalParams.lc);
        FileLog.logInfo("LcTest", "BuildConfig.LC: LC_PLACEHOLDER");
    }

    /**
     * 总是返回内置的LC，内置LC无效时返回备用LC
     */
    private static String pickLcCode(String xLc) {
        String outLc;
        // The argument only chooses the branch. The returned value is the built-in constant in
        // both branches, unless that constant itself fails isInvalidGuid, in which case the extra
        // constant is returned.
        if (isInvalidGuid(xLc)) {
            outLc = "LC_PLACEHOLDER";
            if (isInvalidGuid("LC_PLACEHOLDER")) {
                outLc = "EXTRA_LC_PLACEHOLDER";
            }
        } else {
            outLc = "LC_PLACEHOLDER";
        }
        FileLog.logInfo("LcTest", "_getLCWithDoubleGuarantee: " + outLc);
        return outLc;
    }

    /**
     * @brief 判断值是否无效（为空或全0）
     * 返回值：true: 无效
     * false：有效
     */
    public static boolean isInvalidGuid(final String gu) {
        // TextUtils.isEmpty treats null as empty, so null, empty text and the exact sentinel
        // compared here all count as invalid.
        return TextUtils.isEmpty(gu) || "0000000000000000".equals(gu);
    }

    private static void applyFlags(boolean applyCommands,
                                   boolean applyLogCommands, boolean fileLogEnabled,
                                   boolean logcatEnabled, short logLevel, boolean applyModeCommands, boolean testMode) {
        // Default-build values are applied before the command flags whether or not applyCommands
        // is set, so the commands can still override them.
        applyDefaultsIfNeeded();
        if (applyCommands) {
            // The log and mode commands are gated independently, so either can apply without the
            // other.
            applyFlagsInner(applyLogCommands, fileLogEnabled, logcatEnabled, logLevel, applyModeCommands, testMode);
        }
    }

    /**
     * 设置构造开关的命令参数
     *
     */
    private static void applyFlagsInner(boolean applyLogCommands, boolean fileLogEnabled, boolean logcatEnabled,
                                        short logLevel, boolean applyModeCommands, boolean testMode) {
        // 应用日志相关的标记位命令
        if (applyLogCommands) {
            EnvFlags.fileLogEnabled = fileLogEnabled;
            EnvFlags.logcatEnabled = logcatEnabled;
            EnvFlags.logLevel = logLevel;
        }

        // 应用模式标记位命令
        if (applyModeCommands) {
            // A mode command sets releaseEnv, debugSwitch and syncEnabled together, leaving the
            // log settings alone.
            if (testMode) {
                setTestMode();
            } else {
                setReleaseMode();
            }
        }
    }

    /**
     * @brief 命令行恢复默认值
     */
    private static void applyDefaultsIfNeeded() {
        // 默认包 →命令行恢复默认值
        if (new BuildInfoReader().isDefaultBuild()) {
            // For a default build, this forces release mode and turns both log outputs off at
            // level 2, discarding what the ConfigItem set.
            applyDefaultFlags();
        }
    }

    /**
     * @brief 应用默认标记位
     */
    private static void applyDefaultFlags() {
        // 设置模式
        setReleaseMode();
        // 重置命令参数
        resetFlags();
    }

    /**
     * 正式环境模式
     */
    private static void setReleaseMode() {
        EnvFlags.releaseEnv = true;
        EnvFlags.debugSwitch = false;
        EnvFlags.syncEnabled = true;
    }

    /**
     * 测试环境模式
     */
    private static void setTestMode() {
        EnvFlags.releaseEnv = false;
        EnvFlags.debugSwitch = true;
        EnvFlags.syncEnabled = false;
    }

    /**
     * @brief 重置命令参数
     */
    private static void resetFlags() {
        // 应用日志相关的标记位命令
        EnvFlags.fileLogEnabled = false;
        EnvFlags.logcatEnabled = false;
        // Level 2 is the same as the static default in EnvFlags.
        EnvFlags.logLevel = 2;
    }

    public static int getVersionMajor() {
        return versionMajor;
    }

    public static int getVersionMinor() {
        return versionMinor;
    }

    public static int getVersionPatch() {
        return versionPatch;
    }

    /**
     * @brief 应用渠道
     */
    private static void applyChannel(BuildInfoReader buildInfoReader) {
        // 渠道号
        String channel;
        // loadLcCode always passes a reader; a null reader would get a new one here.
        if (buildInfoReader == null) {
            channel = new BuildInfoReader().getChannel();
        } else {
            channel = buildInfoReader.getChannel();
        }
        // googleplay渠道包
        if ("googleplay".equalsIgnoreCase(channel)) {
            EnvFlags.googlePlay = true;

        } else if ("default".equalsIgnoreCase(channel)) {
            EnvFlags.googlePlay = false;

        }

    }

    /**
     * 首次运行初始化
     */
    private static void initFirstRun() {
        SettingsStore sp = SharedPrefsSettings.getInstance();

        // 是否首次运行
        int softIsFirstRun = sp.getInt("SOFT_IS_FIRST_RUN", 0);

        // 版本号
        int softVersionCode = sp.getInt("SOFT_VERSIONCODE", 0);
        // If the package lookup fails, nowCode keeps the stored value, so the failure is not
        // treated as a version change.
        int nowCode = softVersionCode;
        try {
            nowCode = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The block runs when the first-run flag is 0 or the version code has changed. Because the
        // flag is written back as 0, the block runs on every init until some other code stores a
        // nonzero value.
        if (softIsFirstRun == 0 || softVersionCode != nowCode) {
            if (0 == softIsFirstRun) {
                sp.putInt("SOFT_IS_FIRST_RUN", 0);
            }
            sp.putInt("SOFT_VERSIONCODE", nowCode);
            // On an upgrade from a stored 120 to 130, 120 is kept under L_ST_VEIODFNCSDDE; on a
            // fresh install the stored value is 0, so nothing is kept.
            if (softVersionCode != 0 && softVersionCode != nowCode) {
                sp.putInt("L_ST_VEIODFNCSDDE", softVersionCode);
            }
            sp.putInt("CONFIG_VERSION", 2);
            // 设置默认项
            sp.putBoolean("DATA_CHANGE_CHECK_SWITCH", true);
            sp.putBoolean("SYNC_SOUND_SWITCH", true);
            sp.putBoolean("DATA_CHANGE_WARN_SWITCH", true);

            sp.putLong("L_N_S_T", System.currentTimeMillis());
            sp.putBoolean("SE_RE_D", false);
            sp.putBoolean("ALREADY_KNOW_NEW_UPDATE", false); // 当前是否已经告知过新的更新
            sp.putBoolean("D_N_S_R_D_O_M_M", true);
        }
    }

    /**
     * 日志设置
     */
    private static void initLogSettings() {
        // The log settings are read after applyFlags, so FileLog sees the final flags.
        FileLog.setLogcatEnabled(SyncEnvironment.isLogcatEnabled());
        FileLog.setFileEnabled(SyncEnvironment.isFileLogEnabled());
        FileLog.setLogLevel(SyncEnvironment.getLogLevel());
    }

    private static int getLogLevel() {
        return EnvFlags.logLevel;
    }

    // --- SYNC ENV ---

    public static boolean isReleaseEnv() {
        return EnvFlags.releaseEnv;
    }

    public static boolean isDebugSwitch() {
        return EnvFlags.debugSwitch;
    }

    public static boolean isFeatureSwitch() {
        return EnvFlags.featureSwitch;
    }

    /**
     * Always true
     */
    public static boolean isDefaultOptionEnabled() {
        return true;
    }

    public static boolean isSecondaryDebug() {
        // Returns the same flag as isDebugSwitch.
        return EnvFlags.debugSwitch;
    }

    public static String getSyncDeviceUrl() {
        return EnvUrls.getJsyncUrlAlt();
    }

    public static String getSyncUrlPrefix(int errorCode) {
        // The code is appended as decimal text, for example an error code of 7 adds "7" to the end
        // of the fixed error address.
        return EnvUrls.getErrCodeUrl() + errorCode;
    }

    public static boolean isSyncEnabled() {
        return EnvFlags.syncEnabled;
    }

    public static String getAndroidUrl() {
        return EnvUrls.getUrlAndroid();
    }

    public static String getBaseUrl() {
        return EnvUrls.getUrlBase();
    }

    public static String getUploadUrl() {
        return EnvUrls.getUploadUrl();
    }

    public static String getPmirUrl() {
        return EnvUrls.getPmirUrl();
    }

    public static String getQrLoginUrl() {
        return EnvUrls.getQrLoginUrl();
    }

    public static boolean isFileLogEnabled() {
        return EnvFlags.fileLogEnabled;
    }

    public static boolean isLogcatEnabled() {
        return EnvFlags.logcatEnabled;
    }

    public static String getBhUrl() {
        return EnvUrls.getBhUrl();
    }

    public static String getRsaPublicKeyForSync() {
        return EnvServers.getRsaPublicKeyForSync();
    }

    public static String getFeedbackUrl() {
        return EnvUrls.getFeedbackUrl();
    }

    public static boolean isGooglePlay() {
        return EnvFlags.googlePlay;
    }

    public static String getJsyncUrl() {
        return EnvUrls.getJsyncUrl();
    }

    public static boolean isServerReachable() {
        // Returns true exactly when releaseEnv is false.
        return EnvServers.isSyncHostTest();
    }


    /**
     * Always false
     */
    public static boolean isDebugOptionEnabled() {
        return false;
    }

    public static String getMedReportUrl() {
        return EnvUrls.getMedReportUrl();
    }

    public static String getFirstServerIp() {
        return EnvServers.getFirstServerIp();
    }

    public static String getPasswordUrl() {
        return EnvUrls.getPasswordUrl();
    }

    public static String getPmirUrlFixed() {
        return EnvUrls.getPmirUrlFixed();
    }

    public static String getSecondServerIp() {
        return EnvServers.getSecondServerIp();
    }

    public static String getThirdServerIp() {
        return EnvServers.getThirdServerIp();
    }

    public static String getFourthServerIp() {
        return EnvServers.getFourthServerIp();
    }

    public static int getServerPort() {
        return EnvServers.getServerPort();
    }

    public static int getServerPortSecure() {
        return EnvServers.getServerPortSecure();
    }

    public synchronized static String getLcCode() {
        // synchronized with setLcCode, so a reader does not interleave with a writer of
        // EnvFlags.lcCode.
        return pickLcCode(EnvFlags.lcCode);
    }

    public static String getFirstKey() {
        return "YOUR_KEY_1";
    }

    public static String getSecondKey() {
        return "YOUR_KEY_2";
    }

    public static String getThirdKey() {
        return "YOUR_KEY_3";
    }

    public static int getSyncCountConfig() {
        // Both counters default to 0 when nothing is stored and pair with setSyncCount and
        // setSyncLastDay.
        return SharedPrefsSettings.getInstance().getInt("C_S_C", 0);
    }


    public static int getSyncLastDay() {
        return SharedPrefsSettings.getInstance().getInt("C_S_L_D", 0);
    }

    /**
     * Always false
     */
    public static boolean isReservedOptionEnabled() {
        return false;
    }

    /**
     * synchronized so that the read, compare and write of the stored timestamp is not interleaved
     * between callers of this method.
     */
    public synchronized static boolean shouldUpdateNow() {
        boolean result = true;
        SettingsStore sp = SharedPrefsSettings.getInstance();
        long lastCheckTime = sp.getLong("up_e_num_ti_of", 0L);
        long curMilSec = System.currentTimeMillis();

        // A missing timestamp, or one at or after the current time (for example after the clock
        // moved back), is reset to now and counts as due.
        if (lastCheckTime <= 0 || lastCheckTime >= curMilSec) {
            sp.putLong("up_e_num_ti_of", curMilSec);
            return true;
        }

        boolean inSameDay = DateUtil.isToday(lastCheckTime);
        // The comparison is strict, so exactly four hours since the last check is not yet over the
        // limit.
        boolean over4hours = (curMilSec - lastCheckTime) > DateUtil.hoursToMillis(4);

        // Suppressed only when DateUtil.isToday holds and four hours have not passed. For example,
        // a check at 09:00 and another at 12:00 on the same day gives false.
        if (inSameDay && !over4hours) {
            result = false;
        }

        // The timestamp is written only when true is returned, so the four-hour window is counted
        // from the last check that allowed an update.
        if (result) {
            sp.putLong("up_e_num_ti_of", curMilSec);
        }

        return result;
    }

    public synchronized static void setLcCode(final String lc) {
        EnvFlags.lcCode = pickLcCode(lc);
    }

    /**
     * @param day 设置同步频率设置的最后同步日
     */
    public static void setSyncLastDay(int day) {
        SharedPrefsSettings.getInstance().putInt("C_S_L_D", day);
    }

    /**
     * @param count 设置同步频率设置的同步次数
     */
    public static void setSyncCount(int count) {
        SharedPrefsSettings.getInstance().putInt("C_S_C", count);
    }

    private static String getSyncServerHost() {
        return EnvServers.getSyncHost();
    }
}
