/*
 * Full-width row for one gold-score task, holding its status (default NORMAL), its app and its
 * FeatureCounts details.
 */
package app.obterel.item;

import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import model.counter.FeatureCounts;

/** 卡片项：应用积分 */

public class GoldAppItem extends ListItem {

    public GoldAppItem() {
        spanSize = 12;
        layoutType = 13;
        cornerType = 6;
    }

    public GoldScoreItem.ItemStatus state = GoldScoreItem.ItemStatus.NORMAL;
    public SoftItem softItem;
    public FeatureCounts info;
}
