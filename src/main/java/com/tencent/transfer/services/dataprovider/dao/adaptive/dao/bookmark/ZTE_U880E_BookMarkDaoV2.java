/*
 * Stores bookmarks for one ZTE model through the browser bookmarks provider, with a fixed
 * fileposition value on each row. The batch path adds to the parent's builder and the
 * single-insert path builds its own row. Both set the same fileposition, so a bookmark gets it
 * whichever path saves it.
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
 * Access to ZTE U880E bookmark.
 *
 */
public class ZTE_U880E_BookMarkDaoV2 extends SYSBookmarkDaoV2 {
	
	public ZTE_U880E_BookMarkDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * The parent's values are set first and fileposition is added after them, so none of the
	 * parent's columns are lost.
	 */
	@Override
	protected void entityToBuilder(CalendarComponent component, ContentProviderOperation.Builder builder) {
		super.entityToBuilder(component, builder);
		builder.withValue("fileposition", "\u6211\u7684\u6536\u85cf");
	}
	
	/**
	 * Scans every property from the first and keeps value 2 of TITLE and URL properties. Other
	 * keys are skipped, and a repeated key keeps its last value. Returns the id parsed from the
	 * insert Uri, or null when entity is null or the insert gives back no Uri.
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
			// bookmark is set to 1, and visits, date and created are fixed at 0 rather than taken
			// from the entity.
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
