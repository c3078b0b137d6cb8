/*
 * Plain data for one data-management row, read field by field by DataManagementAdapter, which
 * picks the layout by class first and then by type.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import app.jump.DataAction;

import java.util.List;

public class DataManagementItem {

    public String iconUrl;
    public String title;
    public String desc;
    public String buttonText;
    /**
     * For plain items, 1 selects the ads layout and 0 selects layout 5; any other value gives the
     * normal card.
     */
    public int type;
    public DataAction action;
    public List<String> imageUrls;
    public int extraCount;
    public boolean checked;
    /**
     * When true, the close icon and ad label are shown, and tapping close removes the row.
     */
    public boolean showClose = false;

    public DataManagementItem(int type) {
        this.type = type;
    }

    public DataManagementItem(String iconUrl, String title, String desc, String buttonText,
                              int type, DataAction action) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.desc = desc;
        this.buttonText = buttonText;
        this.type = type;
        this.action = action;
    }
}
