/*
 * Supplies the single creator object that registerEventDb passes for event_db. Creation builds
 * both event tables with the same shape: an autoincrement _id, a text seq and a data blob. Upgrade
 * and downgrade only log and leave the tables unchanged.
 */
package dralerex;

import com.tencent.ep.storage.api.e_2;
import com.tencent.wcdb.database.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 事件数据库实现
 */
public class EventDbSchema {

    public static e_2 creator = new e_2() {
        @Override
        public void a(Object db) {
            // 此处只新建了helper中使用到的表
            SQLiteDatabase mdb = (SQLiteDatabase) db;
            Logger.d("EventDBCreator", "onCreate " + mdb.getPath());
            // The "if not exists" clause makes the statements harmless when a table is already
            // present.
            mdb.execSQL("create table if not exists event_encrypt_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,seq TEXT,data BLOB)");
            // 新建v2版本数据表
            mdb.execSQL("create table if not exists event_encrypt_table_v2(_id INTEGER PRIMARY KEY AUTOINCREMENT,seq TEXT,data BLOB)");
        }

        @Override
        public void a(Object db, int oldVersion, int newVersion) {
            SQLiteDatabase mdb = (SQLiteDatabase) db;
            Logger.d("EventDBCreator", "onUpgrade " + oldVersion + " to " + newVersion + " " + mdb.getPath());
        }

        @Override
        public void b(Object db, int oldVersion, int newVersion) {
            // 数据库降级了
            SQLiteDatabase mdb = (SQLiteDatabase) db;
            Logger.d("EventDBCreator", "onDowngrade " + oldVersion + " to " + newVersion + " " + mdb.getPath());
        }
    };
}
