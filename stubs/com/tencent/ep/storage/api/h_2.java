// Stand-in for com.tencent.ep.storage.api.h_2 of the storage SDK (obfuscated name; not in the tree,
// no registry serves it): the storage service the app binds to g_2. Databases are platform SQLite
// files opened in this process (in StorageConfig.getDbDir() when the app set one, else the app's
// database directory), handed to their schema callbacks wrapped in the WCDB stand-in; key-value
// stores are SharedPreferences files.
package com.tencent.ep.storage.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.ServiceHub;

import java.io.File;
import java.util.HashMap;

public class h_2 implements g_2 {

    private final HashMap<String, c_2> databases = new HashMap<>();
    private final HashMap<String, d_2> stores = new HashMap<>();

    public h_2() {
    }

    /**
     * A name registered again keeps its first database; the helper opens the file on first use, so
     * creating or upgrading happens then.
     */
    @Override
    public synchronized void a(boolean option, String name, String dbName, int version, final e_2 creator) {
        if (name == null || databases.containsKey(name)) {
            return;
        }
        Context context = ServiceHub.getContext();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, databasePath(dbName), null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                creator.a(new com.tencent.wcdb.database.SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                creator.a(new com.tencent.wcdb.database.SQLiteDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                creator.b(new com.tencent.wcdb.database.SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
        databases.put(name, new c_2(helper));
    }

    @Override
    public synchronized c_2 a(String name) {
        return databases.get(name);
    }

    @Override
    public synchronized d_2 b(String name) {
        d_2 store = stores.get(name);
        if (store == null) {
            store = new d_2(ServiceHub.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
        }
        return store;
    }

    /** The bare name (the app's database directory) unless the app's StorageConfig names a directory. */
    private static String databasePath(String dbName) {
        StorageConfig config = StorageInitializer.getConfig();
        String dir = config == null ? null : config.getDbDir();
        if (dir == null || dir.isEmpty()) {
            return dbName;
        }
        return new File(dir, dbName).getPath();
    }
}
