/*
 * Maps a component's TITLE and URL properties, named at index 0 with values at index 2, onto the
 * title and url columns. It then adds bookmark 1 and zero for visits, date, created and folder. No
 * delete is run before the insert.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDaoV2;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

/**
 * SumSung_GT_S6102E机型 处理
 * 
 */
public class SumSung_GT_S6102E_BookMarkDaoV2 extends SYSBookmarkDaoV2 {

    public SumSung_GT_S6102E_BookMarkDaoV2(Context context) {
        super(context);
    }

    protected void entityToBuilder(CalendarComponent currComponent, ContentProviderOperation.Builder builder) {
        // Properties other than TITLE and URL are stepped over. The loop leaves the component
        // positioned past its last property.
        while (!currComponent.isAfterLast()) {
            CalendarProperty property = currComponent.getCurrentProperty();
            String propName = property.getValue(0);
            if (propName.equals("TITLE")) {
                builder.withValue("title", property.getValue(2));
            } else if (propName.equals("URL")) {
                builder.withValue("url", property.getValue(2));
            }
            currComponent.moveToNext();
        }
        // Set after the loop, so these columns hold the same values for every entry. created is 0
        // rather than a timestamp.
        builder.withValue("bookmark", 1);
        builder.withValue("visits", 0);
        builder.withValue("date", 0);
        builder.withValue("created", 0);
        builder.withValue("folder", 0);

    }

}
