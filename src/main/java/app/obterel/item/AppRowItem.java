/*
 * Full-width row for one app, where style holds the style TopicCard passes in.
 */
package app.obterel.item;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

/** 卡片项：列表应用项 */

public class AppRowItem extends ListItem {

    public AppRowItem() {
        spanSize = 12;
        layoutType = 3;
        cornerType = 6;
    }

    public String title = "";
    public int style;
    public SoftItem app;
}
