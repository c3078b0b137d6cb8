package app.newscard.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.newscard.style.ContentGroup;
import app.newscard.style.ContentItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the content cards shown by the news card page. Each card is one row of the
 * group table holding its first-level item; its second-level items are rows of the sub-item
 * table keyed by the group row. Items are stored in ContentItem's own string form.
 */
public class ContentCacheDb extends SQLiteOpenHelper {

    private static final String TAG = "ContentCacheDb";

    private static final String DB_NAME = "content_cache.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_GROUP = "ContentGroupCache";
    static final String TABLE_SUB_ITEM = "ContentSubItemCache";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_ITEM = "item";
    static final String COLUMN_GROUP_ID = "groupId";
    static final String COLUMN_POSITION = "position";

    public ContentCacheDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ITEM + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SUB_ITEM + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_GROUP_ID + " INTEGER,"
                + COLUMN_POSITION + " INTEGER,"
                + COLUMN_ITEM + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads every cached card in the order it was stored, each with its second-level items in
     * their stored order. A card without sub-item rows keeps items null, as ContentGroup expects
     * for the types that have none. Returns an empty list when the cache cannot be read.
     */
    public List<ContentGroup> getAllContents() {
        List<ContentGroup> contents = new ArrayList<ContentGroup>();
        Cursor groupCursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            groupCursor = db.query(TABLE_GROUP, new String[]{COLUMN_ID, COLUMN_ITEM},
                    null, null, null, null, COLUMN_ID + " ASC");
            while (groupCursor.moveToNext()) {
                long groupId = groupCursor.getLong(0);
                ContentGroup group = new ContentGroup();
                group.item = new ContentItem(groupCursor.getString(1));
                group.items = readSubItems(db, groupId);
                contents.add(group);
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "getAllContents " + t.toString());
        } finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
        return contents;
    }

    /**
     * The second-level items of one card, or null when it has none.
     */
    private static List<ContentItem> readSubItems(SQLiteDatabase db, long groupId) {
        List<ContentItem> items = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUB_ITEM, new String[]{COLUMN_ITEM},
                    COLUMN_GROUP_ID + "=?", new String[]{String.valueOf(groupId)},
                    null, null, COLUMN_POSITION + " ASC");
            while (cursor.moveToNext()) {
                if (items == null) {
                    items = new ArrayList<ContentItem>();
                }
                items.add(new ContentItem(cursor.getString(0)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
