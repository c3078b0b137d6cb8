package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDaoV2;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

/**
 * 三星机型通用书签写入处理
 */
public class SamSung_Base_BookMarkDaoV2 extends SYSBookmarkDaoV2 {

    public SamSung_Base_BookMarkDaoV2(Context context) {
        super(context);
    }

    protected void entityToBuilder(CalendarComponent currComponent, ContentProviderOperation.Builder builder) {
        String bookmarkUrlDel = null;
        // Consumes the component to its end. If several TITLE properties appear, the last one sets
        // both the title and the delete key.
        while (!currComponent.isAfterLast()) {
            CalendarProperty property = currComponent.getCurrentProperty();
            String propName = property.getValue(0);
            if (propName.equals("TITLE")) {
                bookmarkUrlDel = property.getValue(2);
                builder.withValue("title", bookmarkUrlDel);
            } else if (propName.equals("URL")) {
                builder.withValue("url", property.getValue(2));
            }
            currComponent.moveToNext();
        }

        // 删除同标题的非书签记录
        if (bookmarkUrlDel != null) {
            // Any failure in the delete is ignored, so the builder is still completed.
            try {
                contentResolver.delete(Uri.parse("content://browser/bookmarks"), "title=? and bookmark=0",
                        new String[] {bookmarkUrlDel});
            } catch (Throwable t) {
            }
        }

        builder.withValue("bookmark", 1);
        builder.withValue("visits", 3);
        builder.withValue("date", 0);
        builder.withValue("folder", 0);
        // visits is 3 and created is the current time in milliseconds, where the other bookmark
        // writers in this package set both to 0.
        builder.withValue("created", System.currentTimeMillis());
    }

}
