/*
 * Holds one tab's icon resource and label. forType maps each TabType to a fixed icon and Chinese
 * label, and CommonBottomView reads both package-private fields directly when it builds or updates
 * tab views.
 */
package com.tencent.belnonor.ui.components.bottomview;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

public class BottomTabItem {
    int iconRes;
    String label;

    public BottomTabItem(int iconRes, final String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    @Nullable
    public static BottomTabItem forType(TabType type) {
        BottomTabItem tabItem = null;
        // Every one of the eight TabType constants has a case, so the result is non-null for any
        // non-null type. A null type throws NullPointerException at the switch.
        switch (type) {
            case TENCENT_FILE_EDIT:
                tabItem = new BottomTabItem(R.drawable.editIcon, "腾讯文档编辑");
                break;
            case TENCENT_FILE_RESET:
                tabItem = new BottomTabItem(R.drawable.resetIcon, "重置为初始文件");
                break;
            case MORE:
                tabItem = new BottomTabItem(R.drawable.moreIcon, "更多");
                break;
            case SHARE:
                tabItem = new BottomTabItem(R.drawable.shareIcon, "分享");
                break;
            case DELETE:
                tabItem = new BottomTabItem(R.drawable.deleteIcon, "删除");
                break;
            case BACKUP:
                tabItem = new BottomTabItem(R.drawable.backupIcon, "备份");
                break;
            case DOWNLOAD:
                tabItem = new BottomTabItem(R.drawable.downloadIcon, "下载");
                break;
            case CONVERSION:
                tabItem = new BottomTabItem(R.drawable.conversionIcon, "转格式");
                break;
        }
        return tabItem;
    }


    /**
     * Returns this for chaining. Each forType call creates a new object, so this changes only the
     * item it is called on.
     */
    public BottomTabItem setLabel(final String label) {
        this.label = label;
        return this;
    }
}
