// Stand-in for comforclean.tencent.qqpimsecure.storage.DbVersionStore of the phone-security host
// framework (not in the tree, no registry serves it): the schema versions of the databases kept in
// a store, by key, in the store's own table db_version_info (created on first use).
package comforclean.tencent.qqpimsecure.storage;

import android.content.ContentValues;
import android.database.Cursor;

import zalbemex.service.ContentStore;

public class DbVersionStore {

    private static final String TABLE = "db_version_info";

    private final ContentStore store;

    public DbVersionStore(ContentStore store) {
        this.store = store;
        Cursor cursor = store.rawQuery("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (name TEXT PRIMARY KEY, version INTEGER)");
        if (cursor != null) {
            cursor.close();
        }
    }

    /** The version stored under key, 0 when none is. */
    public int readVersion(String key) {
        Cursor cursor = store.query(TABLE, new String[] {"version"}, "name=?", new String[] {key}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Stores a version under a key that has none yet. */
    public void addVersion(String key, int version) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("version", version);
        store.insert(TABLE, values);
    }

    /** Replaces the version stored under key. */
    public void writeVersion(String key, int version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        store.update(TABLE, values, "name=?", new String[] {key});
    }
}
