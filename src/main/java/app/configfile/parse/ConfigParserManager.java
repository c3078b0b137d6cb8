/*
 * Maps fixed numeric config ids to parsed configuration objects. Each typed accessor asks
 * ConfigFileParserFactory for the parser belonging to one id, calls getConfig with that same id,
 * and casts the ConfigResult to the concrete type its caller expects. getConfigById does the same
 * without a cast, for callers that hold a raw id. No state is kept here, so every call goes back
 * to the factory and the parser. A missing parser and a null result both come back as null. Only
 * some accessors log the missing-parser case; the others return null silently.
 */
package app.configfile.parse;

import app.config.activitypkg.ActivityTorriLin;
import app.config.host.HostListConfig;
import app.config.intercept.HostInterceptionConfig;
import app.config.killprocess.KillProcessConfig;
import app.config.mainrecommend.MainRecommendConfig;
import app.config.promotion.PromotionConfig;
import app.config.sync.ConfigEntry;
import app.config2.ConfigResult;
import app.category2.CategoryConfig;
import app.selmevio.config.SelmeVioConfig;
import app.desktopicon.config.DesktopIconConfig;
import app.doctor.DoctorParam;
import app.globalconfig.GlobalParams;
import app.zalbelia.ZalbeLiaConfig;
import app.lottie.config.LottieConfig;
import app.moredata.MoreDataConfig;
import app.torrilin.PackageListConfig;
import app.promo.GalleryTransitConfig;
import app.promo2.PromoItemList;
import app.recommend3.RecommendConfig;
import app.restore2.RestoreParams;
import app.scan.ScanConfig;
import app.scene.SceneParam;
import app.schedule.ScheduleConfig;
import app.shortcut3.ShortcutForbidConfig;
import app.obterel.config.ObteRelConfig;
import app.obterel.fallback.DefaultObteRelConfig;
import app.switchconfig.SwitchConfig;
import app.valrovo.SwitchConfigLegacy;
import app.sync2.ResultCardList;
import app.syncinit.SyncInitResult;
import app.wording.WordingConfig;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsConfig;
import com.tencent.qqpim.common.configfile.parse.splash.ParsedSplashConfig;
import com.tencent.wscl.wslib.platform.FileLog;
import cydanix.CydaNixConfig;
import sync.result.BannerConfig;
import thirdparty.ThirdPartyConfig;

public class ConfigParserManager {

    /**
     * Generic lookup that returns whatever ConfigResult subtype the parser produces for configId,
     * without a cast, so the caller must know which subtype belongs to the id. Returns null when
     * the factory has no parser for the id, which is logged together with the id, or when the
     * parser yields null.
     */
    public static ConfigResult getConfigById(int configId) {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null " + configId);
            return null;
        }

        // The id passed here matches the one given to createParser; every typed accessor below
        // keeps the same pairing.
        ConfigResult configResult = parser.getConfig(configId);

        return configResult;
    }

    /**
     * Reads id 40517 and returns it as MoreDataConfig. The cast throws ClassCastException if the
     * parser for this id yields another ConfigResult subtype, so the factory's mapping and this
     * return type must change together.
     */
    public static MoreDataConfig getTaskDoctorConfig() {
        final int configId = 40517;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        // A null result is returned before the cast; casting null would also give null, so this
        // check only makes the null path explicit. The same pattern repeats in the accessors
        // below.
        if (null == configResult) {
            return null;
        }
        return (MoreDataConfig) configResult;
    }

    /**
     * Id 40887, returned as DesktopIconConfig. A missing parser is logged, while a null parse
     * result returns null without a log.
     */
    public static DesktopIconConfig getFeatureConfig() {
        final int configId = 40887;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (DesktopIconConfig) configResult;
    }

    /**
     * Id 100018, returned as ConfigEntry. Logs and returns null when the factory has no parser for
     * the id.
     */
    public static ConfigEntry getSoftwareConfig() {
        final int configId = 100018;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ConfigEntry) configResult;
    }

    /**
     * Id 40307 is cast to ParsedSplashConfig, with the same log-then-null handling of a missing
     * parser as the methods above.
     */
    public static ParsedSplashConfig getSplashConfig() {
        final int configId = 40307;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ParsedSplashConfig) configResult;
    }

    /**
     * Id 100013 is read as SelmeVioConfig, with the same null rules.
     */
    public static SelmeVioConfig getPermissionConfig() {
        final int configId = 100013;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (SelmeVioConfig) configResult;
    }

    /**
     * 解析ID为40434配置项
     */
    public static LottieConfig getAdConfig() {
        // Id 40434 is cast to LottieConfig. configId is not final here, but nothing reassigns it
        // between the factory call and getConfig.
        int configId = 40434;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (LottieConfig) configResult;
    }


    /**
     * Id 100012 is read as DefaultObteRelConfig, with the same null rules.
     */
    public static DefaultObteRelConfig getNoticeConfig() {
        final int configId = 100012;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            FileLog.logInfo("ConfigFileParserManager", "parser == null");
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (DefaultObteRelConfig) configResult;
    }


    /**
     * Id 100016 is cast to ResultCardList, the same type getRestoreConfig returns for id 40467.
     * Unlike the accessors above, a missing parser returns null without any log line.
     */
    public static ResultCardList getBackupConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(100016);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(100016);
        if (null == configResult) {
            return null;
        }
        return (ResultCardList) configResult;
    }

    /**
     * Id 40837 is cast to PromoItemList. The literal id appears in both the factory call and
     * getConfig, so a change must touch both.
     */
    public static PromoItemList getUpdateConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40837);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(40837);
        if (null == configResult) {
            return null;
        }
        return (PromoItemList) configResult;
    }

    /**
     * Id 40893 is read as PackageListConfig. The result starts as null and is assigned only for a
     * non-null ConfigResult, which gives the same null behaviour as the early-return form used
     * elsewhere.
     */
    public static PackageListConfig getRemoteCheckConfig() {
        final int configId = 40893;
        PackageListConfig config = null;

        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }
        ConfigResult configResult = parser.getConfig(configId);
        if (configResult != null) {
            config = (PackageListConfig) configResult;
        }

        return config;
    }

    /**
     * Id 40883 is cast to PromotionConfig. A missing parser returns null silently, and the id
     * literal is repeated in both calls.
     */
    public static PromotionConfig getMessageConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40883);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(40883);
        if (null == configResult) {
            return null;
        }
        return (PromotionConfig) configResult;
    }

    /**
     * Id 40888 is read as CydaNixConfig. The literal id appears in both calls, so keep them
     * equal.
     */
    public static CydaNixConfig getWifiConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40888);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(40888);
        if (null == configResult) {
            return null;
        }
        return (CydaNixConfig) configResult;
    }

    /**
     * Id 100014 is read as ObteRelConfig. The literal id appears in both calls, so keep them
     * equal.
     */
    public static ObteRelConfig getCleanConfig() {

        ConfigFileParser parser = ConfigFileParserFactory.createParser(100014);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(100014);
        if (null == configResult) {
            return null;
        }
        return (ObteRelConfig) configResult;
    }

    /**
     * Id 40640 is cast to MainRecommendConfig. Entry into the method is logged on every call, but
     * a missing parser returns null without a log.
     */
    public static MainRecommendConfig getMainRecommendConfig() {
        FileLog.logInfo("ConfigFileParserManager", "getMainRecommendConfigParam()");
        final int configId = 40640;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (MainRecommendConfig) configResult;
    }

    /**
     * Id 100017 is cast to GlobalParams. Returns null on a missing parser or a null result.
     */
    public static GlobalParams getWhiteListConfig() {
        final int configId = 100017;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (GlobalParams) configResult;
    }

    /**
     * Id 40304 is cast to ScheduleConfig, with silent null returns.
     */
    public static ScheduleConfig getSmsConfig() {
        int configId = 40304;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ScheduleConfig) configResult;
    }

    /**
     * Id 40309 is cast to WordingConfig, with silent null returns.
     */
    public static WordingConfig getContactConfig() {
        int configId = 40309;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (WordingConfig) configResult;
    }

    /**
     * Id 40356 is cast to SyncInitResult. The parser is logged before the null check, so the log
     * shows "parser = null" when the factory has none for this id.
     */
    public static SyncInitResult getSettingConfig() {
        int configId = 40356;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (SyncInitResult) configResult;
    }

    /**
     * Id 40655 is cast to ThirdPartyConfig. As in getSettingConfig, the parser is logged before
     * its null check.
     */
    public static ThirdPartyConfig getDeviceConfig() {
        int configId = 40655;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ThirdPartyConfig) configResult;
    }

    /**
     * Id 40429 is cast to KillProcessConfig, with silent null returns.
     */
    public static KillProcessConfig getPhotoConfig() {
        int configId = 40429;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (KillProcessConfig) configResult;
    }

    /**
     * Id 40437 is cast to DoctorParam, with silent null returns.
     */
    public static DoctorParam getBackupRestoreConfig() {
        int configId = 40437;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (DoctorParam) configResult;
    }

    /**
     * Id 40449 is cast to ShortcutForbidConfig. The id literal is repeated in both calls, so keep
     * them equal.
     */
    public static ShortcutForbidConfig getCloudConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40449);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(40449);
        if (null == configResult) {
            return null;
        }
        return (ShortcutForbidConfig) configResult;
    }

    /**
     * Id 40467 is cast to ResultCardList, the same type getBackupConfig reads from id 100016, so
     * the parsers for both ids must yield that type or the cast throws.
     */
    public static ResultCardList getRestoreConfig() {
        ConfigFileParser parser = ConfigFileParserFactory.createParser(40467);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(40467);
        if (null == configResult) {
            return null;
        }
        return (ResultCardList) configResult;
    }

    /**
     * Id 40586 is cast to HostInterceptionConfig, with silent null returns.
     */
    public static HostInterceptionConfig getTransferConfig() {
        int configId = 40586;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (HostInterceptionConfig) configResult;
    }

    /**
     * Id 40598 is read as ZalbeLiaConfig, with the same null rules.
     */
    public static ZalbeLiaConfig getDataConfig() {
        int configId = 40598;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ZalbeLiaConfig) configResult;
    }

    /**
     * Id 40651 is cast to BannerConfig, with silent null returns.
     */
    public static BannerConfig getFileConfig() {
        int configId = 40651;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (BannerConfig) configResult;
    }

    /**
     * Id 40653 is cast to SwitchConfig. The next id, 40654, in getAccountConfig yields
     * SwitchConfigLegacy instead, so the two results are not interchangeable.
     */
    public static SwitchConfig getLoginConfig() {
        int configId = 40653;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (SwitchConfig) configResult;
    }

    /**
     * Id 40654 is cast to SwitchConfigLegacy, with silent null returns.
     */
    public static SwitchConfigLegacy getAccountConfig() {
        int configId = 40654;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (SwitchConfigLegacy) configResult;
    }

    /**
     * Id 40679 is cast to RecommendConfig, with silent null returns.
     */
    public static RecommendConfig getStatisticsConfig() {
        int configId = 40679;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (RecommendConfig) configResult;
    }

    /**
     * Id 40687 is cast to RestoreParams, with silent null returns.
     */
    public static RestoreParams getTipsConfig() {
        int configId = 40687;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (RestoreParams) configResult;
    }

    /**
     * Id 40688 is cast to SceneParam. The parser is logged before the null check.
     */
    public static SceneParam getDownloadConfig() {
        final int configId = 40688;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (SceneParam) configResult;
    }

    /**
     * Id 40910 is cast to HostListConfig, with silent null returns.
     */
    public static HostListConfig getTaskConfig() {
        int configId = 40910;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (HostListConfig) configResult;
    }


    /**
     * Id 40747 is read as ActivityTorriLin. The parser is logged before its null check.
     */
    public static ActivityTorriLin getScanConfig() {
        int configId = 40747;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ActivityTorriLin) configResult;
    }

    /**
     * Id 40823 is cast to GalleryTransitConfig. The parser is logged before the null check.
     */
    public static GalleryTransitConfig getNetworkConfig() {
        int configId = 40823;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (GalleryTransitConfig) configResult;
    }

    /**
     * Id 40769 is cast to CategoryConfig. The parser is logged before the null check.
     */
    public static CategoryConfig getCommonConfig() {
        final int configId = 40769;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (CategoryConfig) configResult;
    }

    /**
     * Id 40819 is cast to ScanConfig. The parser is logged before the null check.
     */
    public static ScanConfig getFeedbackConfig() {
        int configId = 40819;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (ScanConfig) configResult;
    }

    /**
     * 获取权限提示相关配置
     */
    public static PermissionTipsConfig getPermissionTipsConfig() {
        // Id 40820 is cast to PermissionTipsConfig. As in the accessors before it, the parser is
        // logged before its null check.
        int configId = 40820;
        ConfigFileParser parser = ConfigFileParserFactory.createParser(configId);
        FileLog.logInfo("ConfigFileParserManager", "parser = " + parser);
        if (null == parser) {
            return null;
        }

        ConfigResult configResult = parser.getConfig(configId);
        if (null == configResult) {
            return null;
        }
        return (PermissionTipsConfig) configResult;
    }

}
