/*
 * Gallery story-card row: cardState, 0 by default, selects report counters and whether setData
 * runs, and only state 0 opens the gallery.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import app.jump.DataAction;

public class StoryCardItem extends DataManagementItem {

    public int cardState = 0;

    public StoryCardItem(String iconUrl, String title, String desc, String buttonText, int type, DataAction action) {
        super(iconUrl, title, desc, buttonText, type, action);
    }
}
