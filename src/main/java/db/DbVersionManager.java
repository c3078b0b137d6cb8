/*
 * Keeps a per-name integer version read from the team_tables table (team_name, team_version). The
 * versions are loaded into a HashMap on the first getVersion call and served from that map
 * afterwards. updateVersion and insertVersion write the row through DatabaseProvider and copy the
 * new value into the map only when the write reports success. tableExists separately asks
 * sqlite_master whether team_tables is present.
 */
package db;

import app.gold.util.Log2;
import app.pref.DatabaseProvider;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

/**
 * 管理数据库版本信息，
 */
public class DbVersionManager {
    private HashMap<String, Integer> versions = new HashMap<String, Integer>();
    private DatabaseProvider database;
    /**
     * Set after the first load attempt whether or not it read any rows, so an empty table or a
     * failed query is never retried; later reads then see only what writes through this object put
     * in the map.
     */
    private boolean initialized;

    public DbVersionManager(DatabaseProvider database) {
        this.database = database;
    }

    public int getVersion(String dataName) {
        Log2.logInfo("DBInfoManager", "mInitVersionData:" + initialized);
        if (!initialized) {
            loadVersions();
            initialized = true;
        }
        Integer ret = versions.get(dataName);
        // A name with no row reads as 0, which is indistinguishable from a stored version 0.
        if (ret == null) {
            return 0;
        } else {
            return ret;
        }
    }

    public int updateVersion(String dataName, int version) {
        ContentValues cv = new ContentValues(1);
        cv.put("team_name", dataName);
        cv.put("team_version", version);
        int ret = database.update("team_tables", cv, "team_name"
                + "=?", new String[] {dataName});
        // Updating a name that has no row returns 0 and leaves the map alone, so creating it takes
        // insertVersion.
        if (ret > 0) {
            versions.put(dataName, version);
        }
        return ret;
    }

    public long insertVersion(String dataName, final int version) {
        ContentValues cv = new ContentValues(1);
        cv.put("team_name", dataName);
        cv.put("team_version", version);
        long resultid = database.insert("team_tables", cv);
        Log2.logInfo("DBInfoManager", "add|name=" + dataName + "|version=" + version + "|id=" + resultid);
        // A non-positive id means no row was written, so the cached value stays as it was.
        if (resultid > 0) {
            versions.put(dataName, version);
        }
        return resultid;
    }

    private void loadVersions() {
        String[] columns = {
                "team_name",
                "team_version"
        };

        Cursor cursor = database.query("team_tables", columns, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(0);
                        int value = cursor.getInt(1);
                        // Rows with a null team_name are skipped; a later row with the same name
                        // overwrites an earlier one in the map.
                        if (name != null) {
                            versions.put(name, value);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An exception mid-read keeps whatever rows were already put in the map.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * True only when sqlite_master lists team_tables. The database is closed through close on
     * every path, including failures.
     */
    public boolean tableExists() {
        Cursor cursor = null;
        boolean result = false;
        try {
            // Matches only a table named exactly team_tables.
            cursor=database.query("sqlite_master", null, "TYPE='table' AND name='team_tables'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 游戏魔盒表存在
                Log2.logInfo("DBInfoManager", "cursor.getString(0)" + cursor.getString(0));
                result = true;
            }
        } catch (Exception e) {
            Log2.logError("DBInfoManager", e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception es) {
                    Log2.logError("DBInfoManager", "isGameBoxTableExist, cursor.close() error:" + es.toString());
                }
            }
            database.close();
        }
        return result;
    }
}
