package com.tencent.transfer.services.dataprovider.dao.bookmark;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.sdk.syncengine.TccErrorCode;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.transfer.services.dataprovider.dao.calendar.DaoResult;
import com.tencent.transfer.services.dataprovider.object.BookmarkData;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's bookmarks (rows of the browser provider with bookmark=1) as entities with a TITLE
 * and a URL property (field 0 the name, field 2 the value). getIDao gives the DAO of this platform.
 */
public abstract class SYSBookmarkDao implements ContactDao {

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

    public static ContactDao getIDao(Context context) {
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
    public List<String> getAllEntityId(List folderIds, boolean readConfig) {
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
    public BackupItem[] queryBatch(String[] ids) {
        List<BackupItem> list = new ArrayList<BackupItem>();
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
                        data.setSourceId(cursor.getString(0));
                        addProperty(data, "TITLE", cursor.getString(1));
                        addProperty(data, "URL", cursor.getString(2));
                        list.add(data);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return list.toArray(new BackupItem[0]);
    }

    private static void addProperty(BackupItem data, String name, String value) {
        if (value != null) {
            VCardLine property = new VCardLine();
            property.setPart(0, name);
            property.setPart(2, value);
            data.setContact(property);
        }
    }

    /**
     * TITLE and URL of the entity as columns; a repeated property keeps its last value.
     */
    protected ContentValues toValues(BackupItem entity) {
        ContentValues values = new ContentValues();
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine property = entity.getContact();
                if (property != null && "TITLE".equals(property.getPart(0))) {
                    values.put(COL_TITLE, property.getPart(2));
                } else if (property != null && "URL".equals(property.getPart(0))) {
                    values.put(COL_URL, property.getPart(2));
                }
                entity.isEmpty();
            }
        }
        return values;
    }

    /**
     * Writes each entity's TITLE and URL over the bookmark of its id.
     */
    @Override
    public boolean update(List entities, int[] results) {
        for (int i = 0; i < entities.size(); i++) {
            BackupItem entity = (BackupItem) entities.get(i);
            int code = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            if (entity != null && entity.getSourceId() != null && entity.getSourceId().length() > 0) {
                try {
                    Uri uri = ContentUris.withAppendedId(BOOKMARKS_URI, Long.parseLong(entity.getSourceId()));
                    code = contentResolver.update(uri, toValues(entity), null, null) > 0
                            ? TccErrorCode.TCC_ERR_NONE.toInt()
                            : TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
                } catch (Exception e) {
                    code = TccErrorCode.TCC_ERR_DATA_COMMAND_FAILED.toInt();
                }
            }
            results[i] = code;
        }
        return true;
    }

    public int deleteAll() {
        try {
            return contentResolver.delete(BOOKMARKS_URI, WHERE_BOOKMARK, null) > 0 ? DaoResult.SUCCEED
                    : DaoResult.NO_CHANGE;
        } catch (Exception e) {
            return DaoResult.FAILED;
        }
    }

    /**
     * The entity as one new bookmark; its id, or null when the insert fails.
     */
    @Override
    public String add(BackupItem entity) {
        List<String> ids = new ArrayList<String>();
        List<BackupItem> entities = new ArrayList<BackupItem>();
        entities.add(entity);
        add(entities, ids, new int[1]);
        return ids.get(0);
    }

    /**
     * Ids go into the selection as arguments; the number of bookmarks deleted.
     */
    @Override
    public int delete(String[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        StringBuilder selection = new StringBuilder(COL_ID).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(')');
        try {
            return contentResolver.delete(BOOKMARKS_URI, selection.toString(), ids);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Write probe: inserts an empty bookmark and deletes it again; true when both succeed.
     */
    @Override
    public boolean addAndDel() {
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, "");
        values.put(COL_URL, "");
        values.put(COL_BOOKMARK, 1);
        try {
            Uri uri = contentResolver.insert(BOOKMARKS_URI, values);
            return uri != null && contentResolver.delete(uri, null, null) > 0;
        } catch (Exception e) {
            return false;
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
