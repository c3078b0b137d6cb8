package com.tencent.belnonor.ui.components.bottomview;

import androidx.annotation.Nullable;

import res.AppResourceIds.IconIds;

public class BottomTabItem {
    int iconRes;
    String label;

    public BottomTabItem(int iconRes, final String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    /**
     * Returns a new item on each call. Every TabType has a case. A type added without one gives
     * null, and CommonBottomView reads label without a check. A null type throws from the switch.
     */
    @Nullable
    public static BottomTabItem forType(TabType type) {
        BottomTabItem tabItem = null;
        switch (type) {
            case TENCENT_FILE_EDIT:
                tabItem = new BottomTabItem(IconIds.editIcon, "腾讯文档编辑");
                break;
            case TENCENT_FILE_RESET:
                tabItem = new BottomTabItem(IconIds.resetIcon, "重置为初始文件");
                break;
            case MORE:
                tabItem = new BottomTabItem(IconIds.moreIcon, "更多");
                break;
            case SHARE:
                tabItem = new BottomTabItem(IconIds.shareIcon, "分享");
                break;
            case DELETE:
                tabItem = new BottomTabItem(IconIds.deleteIcon, "删除");
                break;
            case BACKUP:
                tabItem = new BottomTabItem(IconIds.backupIcon, "备份");
                break;
            case DOWNLOAD:
                tabItem = new BottomTabItem(IconIds.downloadIcon, "下载");
                break;
            case CONVERSION:
                tabItem = new BottomTabItem(IconIds.conversionIcon, "转格式");
                break;
        }
        return tabItem;
    }


    public BottomTabItem setLabel(final String label) {
        this.label = label;
        return this;
    }
}
