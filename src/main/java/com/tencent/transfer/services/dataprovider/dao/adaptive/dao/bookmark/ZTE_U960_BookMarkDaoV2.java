/*
 * Stores bookmarks for one ZTE model through the browser bookmarks provider, with a fixed
 * fileposition value on each row. Batch inserts extend the parent's builder and single inserts
 * build a row here. Both write the same fileposition, so rows end up alike whichever path is used.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDaoV2;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

/**
 * Access to ZTE U960 bookmark.
 *
 */
public class ZTE_U960_BookMarkDaoV2 extends SYSBookmarkDaoV2 {
	
	public ZTE_U960_BookMarkDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Calls the parent first so all of its values stay in the builder, then appends fileposition.
	 */
	@Override
	protected void entityToBuilder(CalendarComponent component, ContentProviderOperation.Builder builder) {
		super.entityToBuilder(component, builder);
		builder.withValue("fileposition", "\u6211\u7684\u6536\u85cf");
	}
	
	/**
	 * Copies value 2 of each TITLE and URL property into title and url, ignoring other keys. A
	 * later duplicate overwrites an earlier one. The new row id comes from the Uri the insert
	 * returns, and the result is null for a null entity or a null Uri.
	 */
	@Override
	public String add(CalendarComponent entity) {
		String id = null;
		if (entity != null) {
			entity.moveToFirst();
			ContentValues contentValues = new ContentValues();
			while (!entity.isAfterLast()) {
				CalendarProperty property = entity.getCurrentProperty();
				String keyString = property.getValue(0);
				if (keyString.equals("TITLE")) {
					contentValues.put("title", property.getValue(2));
				} else if (keyString.equals("URL")) {
					contentValues.put("url", property.getValue(2));
				}
				entity.moveToNext();
			}
			// The remaining columns are constants: bookmark 1, and visits, date and created all 0.
			contentValues.put("bookmark", 1);
			contentValues.put("visits", 0);
			contentValues.put("date", 0);
			contentValues.put("fileposition", "\u6211\u7684\u6536\u85cf");
			contentValues.put("created", 0);			
			Uri insertUri = contentResolver.insert(Uri.parse("content://browser/bookmarks"), contentValues);
			if (insertUri != null) {
				long contactID = ContentUris.parseId(insertUri);
				id = String.valueOf(contactID);
			}
		}
		return id;
	}

}
