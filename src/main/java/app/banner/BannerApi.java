/*
 * Exposes banner loading as one static call that forwards every argument to ActivityFetcher
 * unchanged and returns its list.
 */
package app.banner;

import java.util.List;

import vip.ActivityFetcher;

public class BannerApi {
    public static List<BannerModel> getBanners(int bannerType, boolean onlyEnabled, int maxCount) {
        return ActivityFetcher.fetchActivities(bannerType, onlyEnabled, maxCount);
    }
}
