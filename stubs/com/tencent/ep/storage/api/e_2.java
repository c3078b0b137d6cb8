// Stand-in for com.tencent.ep.storage.api.e_2 of the storage SDK (obfuscated name; not in the tree,
// no registry serves it): the schema callbacks a database is registered with (g_2). Each gets the
// database as a com.tencent.wcdb.database.SQLiteDatabase.
package com.tencent.ep.storage.api;

public interface e_2 {

    /** The database file was just created. */
    void a(Object db);

    /** The registered version is higher than the file's. */
    void a(Object db, int oldVersion, int newVersion);

    /** The registered version is lower than the file's. */
    void b(Object db, int oldVersion, int newVersion);
}
