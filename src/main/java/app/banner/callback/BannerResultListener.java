/*
 * Reports a banner result by region id only, besides the inherited page lifecycle callbacks.
 */
package app.banner.callback;

import app.vip.VipPageListener;

public interface BannerResultListener extends VipPageListener {
    void onBannerResult(int regionId);
}
