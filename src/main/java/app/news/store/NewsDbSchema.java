/*
 * Names the news tables and migrates older schemas in place. upgradeTables adds two columns to the
 * portal table for versions below 3. For every table whose name starts with "position", it adds
 * the columns each later version introduced, checking with hasColumn first so that a column
 * already present is not added again. The version checks are cumulative: a database upgrading from
 * version 1 gets every step, while one from version 8 gets only the last.
 */
package app.news.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NewsDbSchema {

    /**
     * Builds per-position table names, for example position3 for 3; upgradeTables finds these
     * tables by the same prefix.
     */
    public static String positionTableName(int position) {
        return "position" + position;
    }

    public static void upgradeTables(SQLiteDatabase db, int oldversion, int newversion) {
        Cursor c = null;
        String sql = "select name from sqlite_master where type='table'";
        try {
            // The portal table changes run in their own try, so a failure there, such as a missing
            // table, is printed and the position-table steps still run.
            if (oldversion < 3) {
                try {
                    if (!hasColumn(db, getPortalTableName(), "normalBg")) {
                        String altertable = "ALTER TABLE " + getPortalTableName() + " ADD normalBg  VARCHAR(200)";
                        db.execSQL(altertable);
                    }
                    if (!hasColumn(db, getPortalTableName(), "selectBg")) {
                        String altertable = "ALTER TABLE " + getPortalTableName() + " ADD selectBg  VARCHAR(200)";
                        db.execSQL(altertable);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Lists all tables from sqlite_master; each name starting with "position" is upgraded
            // in turn, so tables made by positionTableName are covered whatever their number.
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String name = c.getString(0);
                    // Each block below applies when the old version predates the version that
                    // introduced its columns; for example, oldversion 5 runs only the blocks for
                    // versions below 6, 7, 8 and 9.
                    if (name.startsWith("position")) {
                        if(oldversion < 2) {
                            if(! hasColumn(db,name, "CONTEXT")) {
                                String altertable = "ALTER TABLE " + name + " ADD CONTEXT VARCHAR(1000)";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 4) {
                            if(!hasColumn(db,name, "sourcetype")){
                                String altertable = "ALTER TABLE " + name + " ADD sourcetype INTEGER";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 5) {
                            if(!hasColumn(db,name, "approvenum")){
                                String altertable = "ALTER TABLE " + name + " ADD approvenum INTEGER";
                                db.execSQL(altertable);
                            }
                            if(!hasColumn(db,name, "infotype")){
                                String altertable = "ALTER TABLE " + name + " ADD infotype INTEGER";
                                db.execSQL(altertable);
                            }
                            if(!hasColumn(db,name, "topictitle")){
                                String altertable = "ALTER TABLE " + name + " ADD topictitle VARCHAR(200)";
                                db.execSQL(altertable);
                            }
                            if(!hasColumn(db,name, "topicurl")){
                                String altertable = "ALTER TABLE " + name + " ADD topicurl VARCHAR(500)";
                                db.execSQL(altertable);
                            }
                            if(!hasColumn(db,name, "qesurllist")){
                                String altertable = "ALTER TABLE " + name + " ADD qesurllist VARCHAR(1500)";
                                db.execSQL(altertable);
                            }
                            if(!hasColumn(db,name, "qesnames")){
                                String altertable = "ALTER TABLE " + name + " ADD qesnames VARCHAR(500)";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 6) {
                            if(!hasColumn(db,name, "isapprove")) {
                                String altertable = "ALTER TABLE " + name + " ADD isapprove INTEGER";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 7) {
                            if(!hasColumn(db,name, "showbtn")){
                                String altertable = "ALTER TABLE " + name + " ADD showbtn INTEGER";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 8) {
                            // Only objecttype is checked, and objectdata is added right after it,
                            // so the two columns are expected to be present or absent together.
                            if(!hasColumn(db,name, "objecttype")){
                                String altertable = "ALTER TABLE " + name + " ADD objecttype INTEGER";
                                db.execSQL(altertable);
                                altertable = "ALTER TABLE " + name + " ADD objectdata BLOB";
                                db.execSQL(altertable);
                            }
                        }
                        if(oldversion < 9) {
                            if(!hasColumn(db,name, "topiciconurl")){
                                String altertable = "ALTER TABLE " + name + " ADD topiciconurl VARCHAR(500)";
                                db.execSQL(altertable);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Throwable t) {
            // Any failure stops the remaining tables and steps; it is printed and swallowed, so
            // onUpgrade still returns normally.
            t.printStackTrace();
        } finally {
            // The cursor is closed here whether or not the loop finished.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * 检测表中是否存在某一列
     * @param columnName 需要检测的列
     * @return  布尔值
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        // The query returns no rows (LIMIT 0) and only the result's column names are inspected;
        // any query failure, such as a missing table, yields false.
        boolean res = false;
        Cursor c = null;
        String sql = "SELECT * FROM " + tableName + " LIMIT 0";
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                res = c.getColumnIndex(columnName) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return res;
    }

    /**
     * The portal table is the one that receives normalBg and selectBg in the step for versions
     * below 3.
     */
    public static String getPortalTableName() {
        return  "portalnewstab";
    }

    public static String getMazureTableName() {
        return "mazureport";
    }

    /**
     * The read-titles table is created by NewsDbHelper.onCreate and again by
     * ReadLogStore.openDatabase.
     */
    public static String getReadTableName(){return "newsread";};

}
