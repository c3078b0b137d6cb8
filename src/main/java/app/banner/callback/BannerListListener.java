/*
 * Receives a region's scored banner list, plus the inherited page lifecycle callbacks.
 */
package app.banner.callback;

import java.util.List;

import app.vip.VipPageListener;

public interface BannerListListener extends VipPageListener {
    void onBannerList(int regionId, List<ScoredItem> list);
}
