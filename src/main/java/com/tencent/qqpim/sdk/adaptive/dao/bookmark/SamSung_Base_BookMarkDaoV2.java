/*
 * Fills a content provider insert from a sync entity. It copies the TITLE and URL values, deletes
 * any non-bookmark browser row with that title, and then sets fixed bookmark, visits, date, folder
 * and creation-time values.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.Browser;

import com.tencent.qqpim.sdk.model.BookmarkProperty;
import com.tencent.qqpim.sdk.interfaces.IEntity;
import com.tencent.qqpim.sdk.sync.bookmark.SYSBookmarkDaoV2;

public class SamSung_Base_BookMarkDaoV2 extends SYSBookmarkDaoV2 {

	public SamSung_Base_BookMarkDaoV2(Context context) {
		super(context);
	}

	@Override
	protected void fillBookmarkValues(IEntity entity, ContentProviderOperation.Builder builder) {
		String mInsterText = null;
		// Walks the entity from its current position to its end. Field 0 names the property and
		// field 2 holds its value. Other names are skipped, and a repeated name overwrites the
		// earlier value.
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
		// remove a history entry with the same title before inserting it as a bookmark
		if (mInsterText != null) {
			try {
				// Any failure in the delete is swallowed, so the insert values are still written.
				contentResolver.delete(Browser.BOOKMARKS_URI,
						"title=? and bookmark=0", new String[]{mInsterText});
			} catch (Throwable e) {
			}
		}
		builder.withValue(android.provider.Browser.BookmarkColumns.BOOKMARK, 1);
		builder.withValue(android.provider.Browser.BookmarkColumns.VISITS, 3);
		builder.withValue(android.provider.Browser.BookmarkColumns.DATE, 0);
		builder.withValue("folder", 0);
		builder.withValue(android.provider.Browser.BookmarkColumns.CREATED,
				System.currentTimeMillis());
	}
}
