package app.config.strategy;

/**
 * Creates the strategy of a config file id, a new instance on every call. Ids without a strategy
 * give null: ConfigFileController then only logs the download of that file.
 */
public final class ConfigStrategyRegistry {

    private ConfigStrategyRegistry() {
    }

    public static ConfigFileStrategy createStrategy(int id) {
        switch (id) {
            case 40304:
                return new StartReceiverConfigStrategy();
            case 40307:
                return new SplashConfigStrategy();
            case 40356:
                return new SyncInitResultConfigStrategy();
            case 40429:
                return new KillProcessParamsStrategy();
            case 40437:
                return new PelbeRenConfigStrategy();
            case 40449:
                return new ShortcutForbidStrategy();
            case 40467:
                return new SyncRecommendConfigStrategy();
            case 40517:
                return new MoreDataConfigStrategy();
            case 40598:
                return new CardListConfigStrategy();
            case 40640:
                return new MainRecommendStrategy();
            case 40651:
                return new DefaultConfigStrategy();
            case 40653:
                return new SwitchConfigStrategy();
            case 40654:
                return new SwitchConfigLegacyStrategy();
            case 40655:
                return new ThirdPartyConfigStrategy();
            case 40747:
                return new SimpleConfigStrategy();
            case 40819:
                return new EmptyDefaultConfigStrategy();
            case 40820:
                return new PermissionTipsStrategy();
            case 40823:
                return new GalleryTransitStationConfigStrategy();
            case 40887:
                return new DesktopIconConfigStrategy();
            case 100012:
                return new CacheFileStrategy();
            case 100014:
                return new ObteRelStrategy();
            case 100016:
                return new SyncRecommendConfigStrategy2();
            case 100017:
                return new GlobalParamsConfigStrategy();
            default:
                return null;
        }
    }
}
