package com.tencent.transfer.services.dataprovider.dao.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.transfer.services.dataprovider.dao.DataDao;
import com.tencent.transfer.services.dataprovider.dao.calendar.DaoResult;
import com.tencent.transfer.services.dataprovider.object.BookmarkData;
import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarErrorCode;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's bookmarks (rows of the browser provider with bookmark=1) as entities with a TITLE
 * and a URL property (field 0 the name, field 2 the value). getIDao gives the DAO of this platform.
 */
public abstract class SYSBookmarkDao implements DataDao {

    protected static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

    protected static final String COL_ID = "_id";

    protected static final String COL_TITLE = "title";

    protected static final String COL_URL = "url";

    protected static final String COL_BOOKMARK = "bookmark";

    protected static final String COL_CREATED = "created";

    private static final String WHERE_BOOKMARK = COL_BOOKMARK + "=1";

    protected ContentResolver contentResolver;

    protected SYSBookmarkDao(Context context) {
        contentResolver = context.getContentResolver();
    }

    public static DataDao getIDao(Context context) {
        return new SYSBookmarkDaoV2(context);
    }

    private Cursor query(String[] columns, String selection, String[] args) {
        try {
            return contentResolver.query(BOOKMARKS_URI, columns, selection, args, COL_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One column of every bookmark, in id order; empty when the browser provider cannot be read.
     */
    private List<String> readColumn(String column) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = query(new String[] { column }, WHERE_BOOKMARK, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<String> getAllEntityId(List<String> folderIds, boolean readConfig) {
        return readColumn(COL_ID);
    }

    /**
     * The URL of every bookmark, for the import's duplicate check.
     */
    public List<String> getAllUrl() {
        return readColumn(COL_URL);
    }

    @Override
    public int queryNumber() {
        return readColumn(COL_ID).size();
    }

    /**
     * The bookmarks of the given ids that exist, in id order.
     */
    @Override
    public CalendarComponent[] queryBatch(String[] ids) {
        List<CalendarComponent> list = new ArrayList<CalendarComponent>();
        if (ids != null && ids.length > 0) {
            StringBuilder selection = new StringBuilder(WHERE_BOOKMARK).append(" AND ").append(COL_ID).append(" IN (");
            for (int i = 0; i < ids.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(')');
            Cursor cursor = query(new String[] { COL_ID, COL_TITLE, COL_URL }, selection.toString(), ids);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        BookmarkData data = new BookmarkData();
                        data.setId(cursor.getString(0));
                        addProperty(data, "TITLE", cursor.getString(1));
                        addProperty(data, "URL", cursor.getString(2));
                        list.add(data);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return list.toArray(new CalendarComponent[0]);
    }

    private static void addProperty(CalendarComponent data, String name, String value) {
        if (value != null) {
            CalendarProperty property = new CalendarProperty();
            property.setValue(0, name);
            property.setValue(2, value);
            data.addProperty(property);
        }
    }

    /**
     * TITLE and URL of the entity as columns; a repeated property keeps its last value.
     */
    protected ContentValues toValues(CalendarComponent entity) {
        ContentValues values = new ContentValues();
        if (entity.moveToFirst()) {
            while (!entity.isAfterLast()) {
                CalendarProperty property = entity.getCurrentProperty();
                if (property != null && "TITLE".equals(property.getValue(0))) {
                    values.put(COL_TITLE, property.getValue(2));
                } else if (property != null && "URL".equals(property.getValue(0))) {
                    values.put(COL_URL, property.getValue(2));
                }
                entity.moveToNext();
            }
        }
        return values;
    }

    /**
     * Writes each entity's TITLE and URL over the bookmark of its id.
     */
    @Override
    public boolean update(List<CalendarComponent> entities, int[] results) {
        for (int i = 0; i < entities.size(); i++) {
            CalendarComponent entity = entities.get(i);
            int code = CalendarErrorCode.TCC_ERR_DATA_INVALID.getCode();
            if (entity != null && entity.getId() != null) {
                try {
                    Uri uri = ContentUris.withAppendedId(BOOKMARKS_URI, Long.parseLong(entity.getId()));
                    code = contentResolver.update(uri, toValues(entity), null, null) > 0
                            ? CalendarErrorCode.TCC_ERR_NONE.getCode()
                            : CalendarErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode();
                } catch (Exception e) {
                    code = CalendarErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode();
                }
            }
            results[i] = code;
        }
        return true;
    }

    @Override
    public int deleteAll() {
        try {
            return contentResolver.delete(BOOKMARKS_URI, WHERE_BOOKMARK, null) > 0 ? DaoResult.SUCCEED
                    : DaoResult.NO_CHANGE;
        } catch (Exception e) {
            return DaoResult.FAILED;
        }
    }

    /**
     * The bookmark's title.
     */
    @Override
    public String queryNameById(String id) {
        String title = null;
        Cursor cursor = query(new String[] { COL_TITLE }, COL_ID + "=?", new String[] { id });
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return title;
    }
}
