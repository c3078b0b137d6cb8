/*
 * Fills a bookmark insert from a sync entity by copying the TITLE and URL property values. It then
 * sets fixed values: bookmark is 1, and visits, date, created and folder are 0.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.qqpim.sdk.model.BookmarkProperty;
import com.tencent.qqpim.sdk.interfaces.IEntity;
import com.tencent.qqpim.sdk.sync.bookmark.SYSBookmarkDaoV2;

public class SamSung_I579_BookMarkDaoV2 extends SYSBookmarkDaoV2 {

	public SamSung_I579_BookMarkDaoV2(Context context) {
		super(context);
	}

	@Override
	protected void fillBookmarkValues(IEntity entity, ContentProviderOperation.Builder builder) {
		// Reads the entity from its current position to its end. Field 0 is the property name and
		// field 2 is its value; any other name is ignored.
		while (!entity.isAfterLast()) {
			BookmarkProperty p = entity.getCurrentProperty();
			String pname = p.getField(0);
			if (pname.equals("TITLE"))
				builder.withValue(android.provider.Browser.BookmarkColumns.TITLE,
						p.getField(2));
			else if (pname.equals("URL"))
				builder.withValue(android.provider.Browser.BookmarkColumns.URL,
						p.getField(2));
			entity.moveToNext();
		}
		builder.withValue(android.provider.Browser.BookmarkColumns.BOOKMARK, 1);
		builder.withValue(android.provider.Browser.BookmarkColumns.VISITS, 0);
		builder.withValue(android.provider.Browser.BookmarkColumns.DATE, 0);
		builder.withValue(android.provider.Browser.BookmarkColumns.CREATED, 0);
		builder.withValue("folder", 0);
	}

}
