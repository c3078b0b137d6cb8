/*
 * Persists monitor event records in the ep_mm SQLite table and keeps two on/off flags in the
 * ep_monitor_config preferences. MonitorDbConfig defines the table and is handed to CacheStore by
 * registerDbSchema. saveRecord, loadRecords and deleteRecords then reach the rows through the
 * database that CacheStore returns for the DefaultDBProvider name. saveRecord either merges a
 * type-1 record into a matching row or inserts it, and writes the row id back into the record.
 * deleteRecords later uses those ids to remove the rows that loadRecords returned.
 */
package app.monitor;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;

import bratetec.AppContextHolder;
import service.ServiceLocator;
import datastore.CacheStore;
import datastore.Database;
import datastore.DatabaseConfig;

import java.util.ArrayList;
import java.util.List;

public class MonitorRecordDao
{
    /**
     * Table schema handed to CacheStore; its columns map to record fields as prd appId, bld
     * appVersion, en key, ev extra, ek tag, el event, ec count, etl cost, et type and etp time.
     */
    class MonitorDbConfig implements DatabaseConfig
    {
        public final String createSql = "create table if not exists ep_mm(_id INTEGER PRIMARY KEY AUTOINCREMENT,prd text,bld text,en text,ek text,el text,ev text,et integer default(1),etp integer,ec integer default(1),etl integer default(1),es integer default(0))";

        MonitorDbConfig()
        {

        }

        @Override
        public String getName()
        {
            return "com.tencent.ep.monitor";
        }

        @Override
        public int getVersion()
        {
            // Whenever the stored version differs from this one, onUpgrade or onDowngrade runs,
            // and both drop the table, so changing the number discards every saved record.
            return 2;
        }

        @Override
        public DatabaseConfig.DbType getDbType()
        {
            return DatabaseConfig.DbType.DB_DEFAULT;
        }

        @Override
        public void onUpgrade(Database database, int oldVersion, int version)
        {
            // The drop must come first, because create if not exists on its own would keep the old
            // table and its old columns.
            database.execSQL("DROP TABLE IF EXISTS ep_mm");
            database.execSQL("create table if not exists ep_mm(_id INTEGER PRIMARY KEY AUTOINCREMENT,prd text,bld text,en text,ek text,el text,ev text,et integer default(1),etp integer,ec integer default(1),etl integer default(1),es integer default(0))");
        }

        @Override
        public void onCreate(Database database)
        {
            database.execSQL("create table if not exists ep_mm(_id INTEGER PRIMARY KEY AUTOINCREMENT,prd text,bld text,en text,ek text,el text,ev text,et integer default(1),etp integer,ec integer default(1),etl integer default(1),es integer default(0))");
        }

        @Override
        public void onDowngrade(Database database, int oldVersion, int version)
        {
            database.execSQL("DROP TABLE IF EXISTS ep_mm");
            database.execSQL("create table if not exists ep_mm(_id INTEGER PRIMARY KEY AUTOINCREMENT,prd text,bld text,en text,ek text,el text,ev text,et integer default(1),etp integer,ec integer default(1),etl integer default(1),es integer default(0))");
        }
    }

    public void setCrashEnabled(boolean enabled) {
        // commit writes synchronously, so the flag is on disk when this returns; isCrashEnabled
        // reads the same file name through CacheStore's preferences storage.
        SharedPreferences config = AppContextHolder.context.getSharedPreferences("ep_monitor_config", 0);
        config.edit().putBoolean("crash", enabled).commit();
    }

    public boolean isCrashEnabled() {
        // Defaults to false until setCrashEnabled has stored a value.
        return ServiceLocator.get(CacheStore.class).getPrefsStorage("ep_monitor_config").getBoolean("crash", false);
    }

    public boolean isHitEnabled() {
        // Defaults to true when the hit key has never been written; no method here writes it.
        return ServiceLocator.get(CacheStore.class).getPrefsStorage("ep_monitor_config").getBoolean("hit", true);
    }

    /**
     * Type-1 records are merged into the first row whose bld, en, ev, ek and el all equal the
     * record's, and its count and cost are added. For example, a stored ec 3 and etl 100 plus a
     * record with count 2 and cost 50 gives ec 5 and etl 150. The record object itself is then
     * updated to those totals and to that row's id. Other types, no match, or any exception during
     * the lookup lead to a plain insert.
     */
    public void saveRecord(CheckSubscribeResponse data)
    {
        ContentValues values = new ContentValues();
        values.put("prd", data.appId);
        values.put("bld", data.appVersion);
        values.put("en", data.key);
        values.put("ev", data.extra);
        values.put("ek", data.tag);
        values.put("el", data.event);
        values.put("ec", Integer.valueOf(data.count));
        values.put("etl", Long.valueOf(data.cost));
        values.put("et", Integer.valueOf(data.type));
        values.put("etp", Long.valueOf(data.time));
        Database store = ServiceLocator.get(CacheStore.class).getDatabase("DefaultDBProvider");
        // records of type 1 are merged into an existing matching row
        if (data.type == 1)
        {
            Cursor cursor = null;
            try
            {
                StringBuilder where = new StringBuilder();
                List<String> args = new ArrayList<>();
                // prd and etp are not part of the match, so records that differ only in app id or
                // time still merge into one row.
                addMatch(where, args, "bld", data.appVersion);
                addMatch(where, args, "en", data.key);
                addMatch(where, args, "ev", data.extra);
                addMatch(where, args, "ek", data.tag);
                addMatch(where, args, "el", data.event);
                cursor = store.query("ep_mm", null, where.toString(),
                        args.toArray(new String[0]), null);
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    // getColumnIndex returns -1 for an unknown column, which makes the read throw;
                    // the catch below then lets the record be inserted instead.
                    int ec = cursor.getInt(cursor.getColumnIndex("ec"));
                    data.count += ec;
                    values.put("ec", Integer.valueOf(data.count));
                    long etl = cursor.getLong(cursor.getColumnIndex("etl"));
                    data.cost += etl;
                    values.put("etl", Long.valueOf(data.cost));
                    // Column 0 is _id because the query asks for all columns and _id is first in
                    // the schema.
                    data.id = cursor.getInt(0);
                    // The update writes every value, so the row's prd, etp and et are replaced by
                    // the new record's while ec and etl hold the sums.
                    store.update("ep_mm", values, "_id=" + data.id, null);
                    return;
                }
            }
            catch (Exception ignore)
            {
                // fall back to inserting a new row
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The record's id is only set when insert returns a positive row id; otherwise it keeps
        // its earlier value.
        long id = store.insert("ep_mm", values);
        if (id > 0) {
            data.id = ((int) id);
        }
    }

    /**
     * Appends one condition joined by and. A null value becomes is null, because an = comparison
     * with NULL never matches in SQL. Example: bld "2.0" followed by en null gives bld=? and en is
     * null, with arguments ["2.0"].
     */
    private static void addMatch(StringBuilder where, List<String> args, String column, Object value)
    {
        if (where.length() > 0) {
            where.append(" and ");
        }
        if (value == null) {
            where.append(column).append(" is null");
        } else {
            where.append(column).append("=?");
            args.add(String.valueOf(value));
        }
    }

    /**
     * Hands the schema to CacheStore paired with 0, so the table is created or migrated through
     * MonitorDbConfig's callbacks.
     */
    public void registerDbSchema()
    {
        List list = new ArrayList();
        list.add(new Pair(new MonitorDbConfig(), 0));
        ServiceLocator.get(CacheStore.class).openDatabases(list);
    }

    /**
     * Reads every row into new records. An exception ends the loop early and returns the rows read
     * so far, so the result is never null but may be partial.
     */
    public List<CheckSubscribeResponse> loadRecords()
    {
        List<CheckSubscribeResponse> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            Database store = ServiceLocator.get(CacheStore.class).getDatabase("DefaultDBProvider");
            cursor = store.query("ep_mm", null, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    CheckSubscribeResponse data = new CheckSubscribeResponse();
                    // Column 0 is _id, the value deleteRecords needs to remove this row later.
                    data.id = cursor.getInt(0);
                    data.appId = cursor.getString(cursor.getColumnIndex("prd"));
                    data.appVersion = cursor.getString(cursor.getColumnIndex("bld"));
                    data.key = cursor.getString(cursor.getColumnIndex("en"));
                    data.extra = cursor.getString(cursor.getColumnIndex("ev"));
                    data.tag = cursor.getString(cursor.getColumnIndex("ek"));
                    data.event = cursor.getString(cursor.getColumnIndex("el"));
                    data.count = cursor.getInt(cursor.getColumnIndex("ec"));
                    data.cost = cursor.getLong(cursor.getColumnIndex("etl"));
                    data.time = cursor.getLong(cursor.getColumnIndex("etp"));
                    data.type = cursor.getInt(cursor.getColumnIndex("et"));
                    list.add(data);
                }
            }
        }
        catch (Exception ignore)
        {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds one delete per record, selecting by its _id, and applies them together in one batch;
     * an empty list gives an empty batch.
     */
    public void deleteRecords(List<CheckSubscribeResponse> list)
    {
        Database store = ServiceLocator.get(CacheStore.class).getDatabase("DefaultDBProvider");
        ArrayList<ContentProviderOperation> listOperation = new ArrayList<>();
        for (CheckSubscribeResponse data : list) {
            listOperation.add(
                    ContentProviderOperation.newDelete(store.getContentUri("ep_mm"))
                            .withSelection("_id = ?", new String[] { String.valueOf(data.id) })
                            .build());
        }
        store.applyBatch(listOperation);
    }
}
