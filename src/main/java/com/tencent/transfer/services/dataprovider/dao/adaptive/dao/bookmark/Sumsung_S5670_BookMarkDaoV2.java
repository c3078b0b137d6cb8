/*
 * Replaces the entityToBuilder inherited from SamSung_Base_BookMarkDaoV2 with the plain form. It
 * copies the TITLE and URL values at index 2, keyed by the name at index 0, and then sets bookmark
 * 1 and zero visits, date, created and folder. The base class's same-title delete and current-time
 * created value therefore do not run for this class.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

/**
 * Sumsung_S5670机型处理
 * 
 */
public class Sumsung_S5670_BookMarkDaoV2 extends SamSung_Base_BookMarkDaoV2 {

    public Sumsung_S5670_BookMarkDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void entityToBuilder(CalendarComponent currComponent, ContentProviderOperation.Builder builder) {
        // Reads the component to its end. A later TITLE or URL overwrites an earlier one in the
        // builder.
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
        // created is 0 and visits 0 here, where the parent sets the current time and 3.
        builder.withValue("bookmark", 1);
        builder.withValue("visits", 0);
        builder.withValue("date", 0);
        builder.withValue("created", 0);
        builder.withValue("folder", 0);

    }

}
