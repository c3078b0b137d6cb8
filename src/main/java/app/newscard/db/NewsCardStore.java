package app.newscard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.newscard.style.ContentExtra;
import app.newscard.style.ContentGroup;
import app.newscard.style.ContentItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * Writes the news cards into the local card cache that ContentManager reads back
 * (ContentCacheDb): one group row per card with its first-level item, the second-level items as
 * sub-item rows of the group. Cards are found by their first-level item's id. Failures are only
 * logged; the cache is a convenience.
 */
public class NewsCardStore {

    private static final String TAG = "NewsCardStore";

    private final ContentCacheDb db;

    public NewsCardStore(Context context) {
        db = new ContentCacheDb(context.getApplicationContext());
    }

    /**
     * Removes every cached card.
     */
    public void clearCache() {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            database.delete(ContentCacheDb.TABLE_SUB_ITEM, null, null);
            database.delete(ContentCacheDb.TABLE_GROUP, null, null);
        } catch (Throwable t) {
            FileLog.logError(TAG, "clearCache " + t.toString());
        }
    }

    /**
     * Appends the cards after those already cached, in list order. Cards without a first-level
     * item are skipped.
     */
    public void saveItems(List<ContentGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = db.getWritableDatabase();
            database.beginTransaction();
            for (ContentGroup group : groups) {
                if (group == null || group.item == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(ContentCacheDb.COLUMN_ITEM, group.item.toString());
                long groupRow = database.insert(ContentCacheDb.TABLE_GROUP, null, values);
                if (groupRow != -1) {
                    insertSubItems(database, groupRow, group.items);
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            FileLog.logError(TAG, "saveItems " + t.toString());
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Stores the like count and the user's like state of the card's first-level item.
     */
    public void updateApproveState(int id, int approveCount, boolean selected) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            CachedGroup group = findGroup(database, id);
            if (group != null) {
                group.item.approveCount = approveCount;
                group.item.selected = selected;
                updateGroupItem(database, group);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "updateApproveState " + t.toString());
        }
    }

    /**
     * Stores the vote data (options, counts, the user's choice) of the card's first-level item.
     */
    public void updateVoteState(int id, ContentExtra extra) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            CachedGroup group = findGroup(database, id);
            if (group != null) {
                group.item.extra = extra;
                updateGroupItem(database, group);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "updateVoteState " + t.toString());
        }
    }

    /**
     * Stores the comment count of the card's first-level item.
     */
    public void updateCommentCount(int id, int count) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            CachedGroup group = findGroup(database, id);
            if (group != null) {
                group.item.commentCount = count;
                updateGroupItem(database, group);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "updateCommentCount " + t.toString());
        }
    }

    /**
     * Replaces the card's second-level items after a like on one of them.
     */
    public void saveApproveList(int id, List<ContentItem> items) {
        replaceSubItems(id, items);
    }

    /**
     * Replaces the card's second-level items after a vote on one of them.
     */
    public void saveVoteList(int id, List<ContentItem> items) {
        replaceSubItems(id, items);
    }

    /**
     * Replaces the card's second-level items after a comment on one of them.
     */
    public void saveCommentList(int id, List<ContentItem> items) {
        replaceSubItems(id, items);
    }

    private void replaceSubItems(int id, List<ContentItem> items) {
        SQLiteDatabase database = null;
        try {
            database = db.getWritableDatabase();
            database.beginTransaction();
            CachedGroup group = findGroup(database, id);
            if (group != null) {
                database.delete(ContentCacheDb.TABLE_SUB_ITEM, ContentCacheDb.COLUMN_GROUP_ID + "=?",
                        new String[]{String.valueOf(group.row)});
                insertSubItems(database, group.row, items);
            }
            database.setTransactionSuccessful();
        } catch (Throwable t) {
            FileLog.logError(TAG, "replaceSubItems " + t.toString());
        } finally {
            endTransaction(database);
        }
    }

    private static void insertSubItems(SQLiteDatabase database, long groupRow, List<ContentItem> items) {
        if (items == null) {
            return;
        }
        int position = 0;
        for (ContentItem item : items) {
            if (item == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(ContentCacheDb.COLUMN_GROUP_ID, groupRow);
            values.put(ContentCacheDb.COLUMN_POSITION, position++);
            values.put(ContentCacheDb.COLUMN_ITEM, item.toString());
            database.insert(ContentCacheDb.TABLE_SUB_ITEM, null, values);
        }
    }

    private static void updateGroupItem(SQLiteDatabase database, CachedGroup group) {
        ContentValues values = new ContentValues();
        values.put(ContentCacheDb.COLUMN_ITEM, group.item.toString());
        database.update(ContentCacheDb.TABLE_GROUP, values, ContentCacheDb.COLUMN_ID + "=?",
                new String[]{String.valueOf(group.row)});
    }

    /**
     * The first cached card whose first-level item has the id, or null.
     */
    private static CachedGroup findGroup(SQLiteDatabase database, int id) {
        Cursor cursor = null;
        try {
            cursor = database.query(ContentCacheDb.TABLE_GROUP,
                    new String[]{ContentCacheDb.COLUMN_ID, ContentCacheDb.COLUMN_ITEM},
                    null, null, null, null, ContentCacheDb.COLUMN_ID + " ASC");
            while (cursor.moveToNext()) {
                ContentItem item = new ContentItem(cursor.getString(1));
                if (item.id == id) {
                    CachedGroup group = new CachedGroup();
                    group.row = cursor.getLong(0);
                    group.item = item;
                    return group;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void endTransaction(SQLiteDatabase database) {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    private static class CachedGroup {
        long row;
        ContentItem item;
    }
}
