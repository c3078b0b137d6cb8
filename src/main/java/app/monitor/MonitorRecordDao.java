package app.monitor;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;

import bratetec.AppContextHolder;
import service.ServiceLocator;
import storage.CacheStore;
import storage.Database;
import storage.DatabaseConfig;

import java.util.ArrayList;
import java.util.List;

public class MonitorRecordDao
{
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
        SharedPreferences config = AppContextHolder.context.getSharedPreferences("ep_monitor_config", 0);
        config.edit().putBoolean("crash", enabled).commit();
    }

    public boolean isCrashEnabled() {
        return ServiceLocator.get(CacheStore.class).getPreferences("ep_monitor_config").getBoolean("crash", false);
    }

    public boolean isHitEnabled() {
        return ServiceLocator.get(CacheStore.class).getPreferences("ep_monitor_config").getBoolean("hit", true);
    }

    public void saveRecord(CheckSubscribeResponse data)
    {
        ContentValues values = new ContentValues();
        values.put("prd", data.product);
        values.put("bld", data.build);
        values.put("en", data.eventName);
        values.put("ev", data.eventValue);
        values.put("ek", data.eventKey);
        values.put("el", data.eventLabel);
        values.put("ec", Integer.valueOf(data.eventCount));
        values.put("etl", Long.valueOf(data.eventTimeLength));
        values.put("et", Integer.valueOf(data.eventType));
        values.put("etp", Long.valueOf(data.eventTime));
        Database store = ServiceLocator.get(CacheStore.class).getDatabase("DefaultDBProvider");
        // records of type 1 are merged into an existing matching row
        if (data.eventType == 1)
        {
            Cursor cursor = null;
            try
            {
                cursor = store.query("ep_mm", null, "bld=? and en=? and ev=? and ek=? and el=?",
                        new String[] { String.valueOf(data.build), String.valueOf(data.eventName), String.valueOf(data.eventValue),
                                String.valueOf(data.eventKey), String.valueOf(data.eventLabel) }, null);
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    int ec = cursor.getInt(cursor.getColumnIndex("ec"));
                    data.eventCount += ec;
                    values.put("ec", Integer.valueOf(data.eventCount));
                    long etl = cursor.getLong(cursor.getColumnIndex("etl"));
                    data.eventTimeLength += etl;
                    values.put("etl", Long.valueOf(data.eventTimeLength));
                    data.id = cursor.getInt(0);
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
        long id = store.insert("ep_mm", values);
        if (id > 0) {
            data.id = ((int) id);
        }
    }

    public void registerDbSchema()
    {
        List list = new ArrayList();
        list.add(new Pair(new MonitorDbConfig(), 0));
        ServiceLocator.get(CacheStore.class).registerDatabases(list);
    }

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
                    data.id = cursor.getInt(0);
                    data.product = cursor.getString(cursor.getColumnIndex("prd"));
                    data.build = cursor.getString(cursor.getColumnIndex("bld"));
                    data.eventName = cursor.getString(cursor.getColumnIndex("en"));
                    data.eventValue = cursor.getString(cursor.getColumnIndex("ev"));
                    data.eventKey = cursor.getString(cursor.getColumnIndex("ek"));
                    data.eventLabel = cursor.getString(cursor.getColumnIndex("el"));
                    data.eventCount = cursor.getInt(cursor.getColumnIndex("ec"));
                    data.eventTimeLength = cursor.getLong(cursor.getColumnIndex("etl"));
                    data.eventTime = cursor.getLong(cursor.getColumnIndex("etp"));
                    data.eventType = cursor.getInt(cursor.getColumnIndex("et"));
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

    public void deleteRecords(List<CheckSubscribeResponse> list)
    {
        Database store = ServiceLocator.get(CacheStore.class).getDatabase("DefaultDBProvider");
        ArrayList<ContentProviderOperation> listOperation = new ArrayList<>();
        for (CheckSubscribeResponse data : list) {
            listOperation.add(
                    ContentProviderOperation.newDelete(store.getTableUri("ep_mm"))
                            .withSelection("_id = ?", new String[] { String.valueOf(data.id) })
                            .build());
        }
        store.applyBatch(listOperation);
    }
}
