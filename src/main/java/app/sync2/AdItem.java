/*
 * Pairs an ad's action handler with its display model for one ad slot.
 */
package app.sync2;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;

/**
 * 广告位信息
 */
public class AdItem {
    public AdActionHandler adInfo;
    public AdDisplayModel displayModel;

    public AdItem() {

    }
}
