package app.config.strategy;

/**
 * Hands out the strategy of each config file, one shared instance per config file id, created on
 * first use. The strategies read their config file themselves; callers ask them for the parsed
 * values.
 */
public final class ConfigStrategyFactory {

    private static StartReceiverConfigStrategy strategy40304;

    private static SyncRecommendConfigStrategy strategy40467;

    private static MoreDataConfigStrategy moreDataStrategy;

    private static MainRecommendStrategy mainRecommendStrategy;

    private static ObteRelStrategy strategy100014;

    private static SyncRecommendConfigStrategy2 strategy100016;

    private static GlobalParamsConfigStrategy strategy100017;

    private static ThirdPartyConfigStrategy strategy40655;

    private static SimpleConfigStrategy strategy40747;

    private static SwitchConfigStrategy strategy40653;

    private static SwitchConfigLegacyStrategy strategy40654;

    private static DefaultConfigStrategy mainSkinStrategy;

    private static DesktopIconConfigStrategy desktopIconStrategy;

    private static GalleryTransitStationConfigStrategy galleryRcmdStrategy;

    private static PelbeRenConfigStrategy doctorStrategy;

    private ConfigStrategyFactory() {
    }

    /**
     * 40304: schedule of the background alarms
     */
    public static synchronized StartReceiverConfigStrategy getStrategy40304() {
        if (strategy40304 == null) {
            strategy40304 = new StartReceiverConfigStrategy();
        }
        return strategy40304;
    }

    /**
     * 40467: recommend cards after a sync
     */
    public static synchronized SyncRecommendConfigStrategy getStrategy40467() {
        if (strategy40467 == null) {
            strategy40467 = new SyncRecommendConfigStrategy();
        }
        return strategy40467;
    }

    /**
     * 40517: entries of the "more data" page
     */
    public static synchronized MoreDataConfigStrategy getMoreDataStrategy() {
        if (moreDataStrategy == null) {
            moreDataStrategy = new MoreDataConfigStrategy();
        }
        return moreDataStrategy;
    }

    /**
     * 40640: recommend entry of the main screen
     */
    public static synchronized MainRecommendStrategy getMainRecommendStrategy() {
        if (mainRecommendStrategy == null) {
            mainRecommendStrategy = new MainRecommendStrategy();
        }
        return mainRecommendStrategy;
    }

    /**
     * 100014: software backup and recover switches
     */
    public static synchronized ObteRelStrategy getStrategy100014() {
        if (strategy100014 == null) {
            strategy100014 = new ObteRelStrategy();
        }
        return strategy100014;
    }

    /**
     * 100016: recommend cards of the sync result page
     */
    public static synchronized SyncRecommendConfigStrategy2 getStrategy100016() {
        if (strategy100016 == null) {
            strategy100016 = new SyncRecommendConfigStrategy2();
        }
        return strategy100016;
    }

    /**
     * 100017: global parameters
     */
    public static synchronized GlobalParamsConfigStrategy getStrategy100017() {
        if (strategy100017 == null) {
            strategy100017 = new GlobalParamsConfigStrategy();
        }
        return strategy100017;
    }

    /**
     * 40655: install order of the third-party installers
     */
    public static synchronized ThirdPartyConfigStrategy getStrategy40655() {
        if (strategy40655 == null) {
            strategy40655 = new ThirdPartyConfigStrategy();
        }
        return strategy40655;
    }

    /**
     * 40747: activity package rules
     */
    public static synchronized SimpleConfigStrategy getStrategy40747() {
        if (strategy40747 == null) {
            strategy40747 = new SimpleConfigStrategy();
        }
        return strategy40747;
    }

    /**
     * 40653: big-file download switch
     */
    public static synchronized SwitchConfigStrategy getStrategy40653() {
        if (strategy40653 == null) {
            strategy40653 = new SwitchConfigStrategy();
        }
        return strategy40653;
    }

    /**
     * 40654: install prompt switch
     */
    public static synchronized SwitchConfigLegacyStrategy getStrategy40654() {
        if (strategy40654 == null) {
            strategy40654 = new SwitchConfigLegacyStrategy();
        }
        return strategy40654;
    }

    /**
     * 40651: skin of the main screen
     */
    public static synchronized DefaultConfigStrategy getMainSkinStrategy() {
        if (mainSkinStrategy == null) {
            mainSkinStrategy = new DefaultConfigStrategy();
        }
        return mainSkinStrategy;
    }

    /**
     * 40887: desktop icon replacement
     */
    public static synchronized DesktopIconConfigStrategy getDesktopIconStrategy() {
        if (desktopIconStrategy == null) {
            desktopIconStrategy = new DesktopIconConfigStrategy();
        }
        return desktopIconStrategy;
    }

    /**
     * 40823: gallery recommend (transit station)
     */
    public static synchronized GalleryTransitStationConfigStrategy getGalleryRcmdStrategy() {
        if (galleryRcmdStrategy == null) {
            galleryRcmdStrategy = new GalleryTransitStationConfigStrategy();
        }
        return galleryRcmdStrategy;
    }

    /**
     * 40437: doctor (pelberen) tasks
     */
    public static synchronized PelbeRenConfigStrategy getDoctorStrategy() {
        if (doctorStrategy == null) {
            doctorStrategy = new PelbeRenConfigStrategy();
        }
        return doctorStrategy;
    }
}
