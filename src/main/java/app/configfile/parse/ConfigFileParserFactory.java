/*
 * Maps a numeric config file id to a newly built parser for that file, using parser classes from
 * many packages behind the shared ConfigFileParser type. The class and createParser are
 * package-private, so only code in this package can call it. Each call builds a new instance, so
 * parsers share no state between calls. Ids without a case return null, and callers must check for
 * that.
 */
package app.configfile.parse;

import app.sync2.SyncResultConfigParser;

/**
 * 根据配置文件ID创建对应的解析器，未知ID返回null
 */
class ConfigFileParserFactory {

    static ConfigFileParser createParser(int fileId) {
        switch (fileId) {
            // Case labels are the raw config file IDs; each names the parser of that file. 40586
            // (JS injection, HostInterceptionConfig) and 100018 (JS bridge hosts, ConfigEntry) have
            // no parser in the app, so they fall through to null.
            case 40304:
                return new app.schedule.ScheduleConfigParser();
            case 40307:
                return new com.tencent.qqpim.common.configfile.parse.splash.SplashConfigParser();
            case 40309:
                return new app.wording.WordingConfigParser();
            case 40356:
                return new app.syncinit.SyncInitConfigParser();
            case 40429:
                return new app.config.killprocess.KillProcessConfigParser();
            case 40434:
                return new app.lottie.config.LottieConfigParser();
            case 40437:
                return new app.doctor.DoctorParamParser();
            case 40449:
                return new app.shortcut3.ShortcutForbidConfigParser();
            case 40467:
                return new app.doctor.result.DoctorResultConfigParser();
            case 40517:
                return new app.moredata.MoreDataConfigParserV2();
            case 40598:
                return new app.zalbelia.ZalbeLiaConfigParser();
            case 40640:
                return new app.config.mainrecommend.MainRecommendConfigParser();
            case 40651:
                return new sync.result.BannerConfigParser();
            case 40653:
                return new app.switchconfig.SwitchConfigParser();
            case 40654:
                return new app.valrovo.SwitchConfigLegacyParser();
            case 40655:
                return new thirdparty.ThirdPartyConfigParser();
            case 40679:
                return new app.recommend3.RecommendConfigParser();
            case 40687:
                return new app.restore2.RestoreConfigParser();
            case 40688:
                return new app.scene.SceneParamParser();
            // 40679 and 40698 both get a class named RecommendConfigParser, but from different
            // packages; the full names keep them apart.
            case 40698:
                return new sync.recommend.RecommendConfigParser();
            case 40747:
                return new app.config.activitypkg.ActivityTorriLinParser();
            case 40769:
                return new app.category2.CategoryConfigParser();
            case 40782:
                return new app.ratio.RatioConfigParser();
            case 40819:
                return new app.scan.PathConfigParser();
            case 40820:
                return new com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsParser();
            case 40823:
                return new app.promo.PromoConfigParser();
            // Likewise, 40823 and 40837 get two different PromoConfigParser classes from separate
            // packages.
            case 40837:
                return new app.promo2.PromoConfigParser();
            case 40883:
                return new app.config.promotion.PromotionConfigParser();
            case 40887:
                return new app.desktopicon.config.DesktopIconConfigParser();
            case 40888:
                return new cydanix.CydaNixConfigParser();
            case 40893:
                return new app.torrilin.PackageListConfigParser();
            case 40910:
                return new app.config.host.HostListConfigParser();
            case 100012:
                return new app.obterel.fallback.FallbackConfigParser();
            case 100013:
                return new app.selmevio.config.SelmeVioConfigParser();
            case 100014:
                return new app.obterel.config.ObteRelConfigParser();
            case 100016:
                // 100016 uses the imported SyncResultConfigParser, the only parser here written
                // without its full name.
                return new SyncResultConfigParser();
            case 100017:
                return new app.globalconfig.GlobalParamsConfigParser();

            // An unknown id gives null rather than an exception, so a file with no case here gets
            // no parser; supporting a file means adding a case with its id.
            default: {
                return null;
            }
        }
    }
}
