/*
 * Extends the base writer but replaces its fill entirely without calling super, so no same-title
 * row is deleted. Visits and creation time are written as 0, where the base class writes 3 and the
 * current time.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.qqpim.sdk.model.BookmarkProperty;
import com.tencent.qqpim.sdk.interfaces.IEntity;

public class Sumsung_S5670_BookMarkDaoV2 extends SamSung_Base_BookMarkDaoV2 {

	public Sumsung_S5670_BookMarkDaoV2(Context context) {
		super(context);
	}

	@Override
	protected void fillBookmarkValues(IEntity entity, ContentProviderOperation.Builder builder) {
		String mInsterText = null;
		// Copies field 2 of the TITLE and URL properties, from the entity's current position to
		// its end. mInsterText only ever holds the last title seen.
		while (!entity.isAfterLast()) {
			BookmarkProperty p = entity.getCurrentProperty();
			String pname = p.getField(0);
			if (pname.equals("TITLE")) {
				mInsterText = p.getField(2);
				builder.withValue(android.provider.Browser.BookmarkColumns.TITLE,
						mInsterText);
			} else if (pname.equals("URL")) {
				builder.withValue(android.provider.Browser.BookmarkColumns.URL,
						p.getField(2));
			}
			entity.moveToNext();
		}
		builder.withValue(android.provider.Browser.BookmarkColumns.BOOKMARK, 1);
		builder.withValue(android.provider.Browser.BookmarkColumns.VISITS, 0);
		builder.withValue(android.provider.Browser.BookmarkColumns.DATE, 0);
		builder.withValue(android.provider.Browser.BookmarkColumns.CREATED, 0);
		builder.withValue("folder", 0);
	}

}
