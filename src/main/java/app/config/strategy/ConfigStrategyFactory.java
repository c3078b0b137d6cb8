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
}
