/*
 * One app grid cell at span 3; four of them make up a full span of 12.
 */
package app.obterel.item;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

/** 卡片项：应用表格 */

public class AppGridItem extends ListItem {

    public AppGridItem() {
        spanSize = 3;
        layoutType = 2;
    }

    public SoftItem app;
    public int topicType;
}
