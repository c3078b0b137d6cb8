/*
 * Full-width item listing app names as strings.
 */
package app.obterel.item;

import java.util.List;

/**
 * 卡片项：应用列表
 */

public class AppListItem extends ListItem {

    public List<String> appNames;

    public AppListItem() {
        spanSize = 12;
        layoutType = 10;
        cornerType = 6;
    }

    /**
     * Overwrites desc's names and layout fields. desc then shares data's appNames list instead of
     * holding a copy.
     */
    public static void copy(AppListItem desc, AppListItem data) {
        desc.appNames = data.appNames;
        desc.spanSize = data.spanSize;
        desc.layoutType = data.layoutType;
        desc.cornerType = data.cornerType;
    }
}
