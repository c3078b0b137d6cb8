/*
 * Stores download records (DownloadItem) in one SQLite table and reads them back, opening the
 * database at the start of each public call and closing it when the call ends. Each public method
 * locks on the class object, calls initDatabase to open the connection and check that every
 * expected column exists, runs its query or write, and then calls closeDatabase in a finally
 * block; clearCertMd5 differs by leaving the connection open. Reads go through cursorToItems,
 * which maps each row to an item, and insertItem maps an item back to column values, so the two
 * must be kept in step column by column. When the check finds the table short of columns,
 * initDatabase copies the rows out, deletes the database file, and reinserts the rows into a
 * freshly created table.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 软件下载信息Dao
 *
 */
public class DownloadInfoDao {

    /**
     * Used both to build the helper and to delete the database file by name.
     */
    private Context context = null;
    /**
     * Null while the database is closed; closeDatabase clears it together with database.
     */
    private DownloadInfoDbHelper dbHelper;
    /**
     * Open connection for the current call; initDatabase treats null as the signal to open again,
     * so it must be nulled whenever the helper is closed.
     */
    private SQLiteDatabase database;

    /**
     * Opens nothing here; the database is opened on demand by each public call.
     */
    public DownloadInfoDao(Context context) {
        this.context = context;
    }

    /**
     * 初始化数据库<br>
     * 表结构不符时重建数据库并迁移老数据
     */
    private void initDatabase() {
        if (database == null) {
            // The same file name and version 17 are repeated in deleteDatabase; the version is
            // also the last step handled by onUpgrade.
            dbHelper = new DownloadInfoDbHelper(context, "softboxdownloadinfo.db", null, 17);
            boolean tableOK = true;
            Cursor c = null;
            try {
                database = dbHelper.getWritableDatabase();

                // Check query: it names every column that the code reads, so SQLite rejects it if
                // any column is missing, and the catch below marks the table as not OK. A new
                // column must be added to this list, to onCreate, to a new onUpgrade step, and to
                // both cursorToItems and insertItem.
                c = database.query("obterel_download_info", new String[]{
                        "_id",
                        "sourcetype",
                        "type",
                        "appname",
                        "packagename",
                        "versionname",
                        "versioncode",
                        "filename",
                        "downloadurl",
                        "retryurl",
                        "logourl",
                        "filesize",
                        "currentsize",
                        "status",
                        "certmd5",
                        "isrecommend",
                        "isonlywifidownload",
                        "filepath",
                        "extend",
                        "fromsource",
                        "position",
                        "template",
                        "topicid",
                        "cmscategory",
                        "cmstopicid",
                        "haspause",
                        "businessstream",
                        "cloudext",
                        "allretryurl",
                        "bslastmodify",
                        "inserttime",
                        "softtype",
                        "businesstype",
                        "bigfileid",
                        "idTimestamp",
                        "lasttimereportexposeclick",
                        "channelid",
                        "mapvalue",
                        "consumingSecond",
                        "retryTimes",
                        "fileLastModifyTime"

                }, null, null, null, null, null, "1");
            } catch (Throwable t) {
                tableOK = false;
                FileLog.logError("ObteRelDownloadInfoDao", "init() = " + t.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Rebuild path: the table exists but lacks columns, so its rows are saved, the file is
            // recreated with the full schema, and the rows are written back.
            if (database == null || tableOK == false) {
                // 将老数据读出并删除数据库再拷贝回来
                c = null;
                try {
                    // Uses SELECT * so that rows from the older table can still be read.
                    // cursorToItems keeps a row even when reading one of its columns throws, so
                    // the fields after the failing column keep their defaults.
                    c = database.query("obterel_download_info", null, null, null, null, null, "_id DESC", null);
                    List<DownloadItem> lst = cursorToItems(c);
                    // The connection must be closed before the file is deleted. Reopening
                    // afterwards makes the helper call onCreate on the new empty file.
                    closeDatabase();
                    deleteDatabase();
                    // closeDatabase nulls dbHelper. deleteDatabase recreates it, so dbHelper is
                    // not null here.
                    database = dbHelper.getWritableDatabase();
                    if (lst != null && lst.size() > 0) {
                        for (DownloadItem item : lst) {
                            // insertItem takes the class lock again, which Java allows because
                            // locks are reentrant. It reuses or reopens the connection and closes
                            // it in its finally, so database is null once this loop ends.
                            insertItem(item);
                        }
                        // Reopens the database and runs the column check again, now against the
                        // new table. When no rows were copied this call is skipped, and the
                        // connection opened just above stays open for the caller.
                        initDatabase();
                    }
                } catch (Throwable t) {
                    FileLog.logError("ObteRelDownloadInfoDao", "init() 2 t = " + t.toString());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * 删除数据库<br>
     * {@link DownloadInfoDao#initDatabase()} 失败时调用
     */
    private void deleteDatabase() {
        // Reached right after closeDatabase has nulled the helper, so a new helper is built here
        // just to reach deleteDatabase.
        if (dbHelper == null) {
            dbHelper = new DownloadInfoDbHelper(context, "softboxdownloadinfo.db", null, 17);
        }
        try {
            // Errors are only logged, and the caller still goes on to reopen the database.
            dbHelper.deleteDatabase(context);
        } catch (Throwable t) {
            FileLog.logError("ObteRelDownloadInfoDao", "init() 2 t = " + t.toString());
        }
    }

    /**
     * 获取所有条目<br>
     *
     * @return 所有条目
     */
    public List<DownloadItem> getAllItems() {
        // The lock is on the class rather than on the instance, so calls made through different
        // DAO instances also run one at a time.
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();
            try {
                // Ordered by _id, newest first.
                Cursor c = database.query("obterel_download_info", null, null, null, null, null, "_id DESC", null);
                lst = cursorToItems(c);
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "getAllLog e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return lst;
        }
    }

    /**
     * 用filepath字段查询条目<br>
     *
     * @param filepath 要查询的条目的filepath
     * @return DownloadItem列表
     */
    public List<DownloadItem> getItemsByFilePath(String filepath) {
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();

            try {
                Cursor c = database.query("obterel_download_info", null, "filepath=?", new String[]{filepath}, null, null,
                        "_id DESC", null);
                lst = cursorToItems(c);
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "getAllLog e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return lst;
        }
    }

    /**
     * 用filename字段查询 条目<br>
     *
     * @param filename 要查询的条目的 filename
     * @return DownloadItem列表
     */
    public List<DownloadItem> getItemsByFileName(String filename) {
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();

            try {
                // The filename column holds the item's apkMd5 value (see insertItem), so this
                // looks records up by that value.
                Cursor c = database.query("obterel_download_info", null, "filename=?", new String[]{filename}, null, null,
                        "_id DESC", null);
                lst = cursorToItems(c);
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "getAllLog e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return lst;
        }
    }

    /**
     * 将Cursor转化成DownloadItem实体<br>
     *
     * @param c 游标
     * @return DownloadItem列表
     */
    private List<DownloadItem> cursorToItems(Cursor c) {
        // Returns null only when the cursor is null. Otherwise it returns a list in cursor order,
        // which is empty when there are no rows.
        List<DownloadItem> lst = new ArrayList<DownloadItem>();
        if (c == null) {
            return null;
        }

        // When there are no rows, this closes the cursor and also the shared database; the
        // caller's later closeDatabase then does nothing, because database is already null.
        if (c.moveToFirst() == false) {
            // 仅仅是没找到而已
            c.close();
            closeDatabase();
            return lst;
        }

        while (!c.isAfterLast()) {
            DownloadItem item = new DownloadItem();
            // Any exception while reading a row is swallowed. The item is still added, with only
            // the fields that were set before the failure.
            try {
                item.appName = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("appname")));
                item.packageName = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("packagename")));
                item.apkMd5 = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("filename")));
                item.downloadUrl = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("downloadurl")));
                item.iconUrl = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("logourl")));
                item.versionName = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("filepath")));
                item.fileSize = c.getInt(c.getColumnIndex("filesize"));
                item.downloadedSize = c.getInt(c.getColumnIndex("currentsize"));
                item.versionName = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("versionname")));
                item.versionCode = c.getInt(c.getColumnIndex("versioncode"));
                item.isRecommend = c.getInt(c.getColumnIndex("isrecommend")) == 1;
                item.certMd5 = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("certmd5")));
                // Stored integers are turned back into enums here; insertItem writes them with
                // toInt.
                item.status = DownloadStatus.fromInt(c.getInt(c.getColumnIndex("status")));
                item.wifiOnly = c.getInt(c.getColumnIndex("isonlywifidownload")) == 1;
                item.category = c.getInt(c.getColumnIndex("type"));

                item.scene = DownloadScene.fromInt(c.getInt(c.getColumnIndex("sourcetype")));
                item.recoverMode = ObterelEntryScene.fromInt(c.getInt(c.getColumnIndex("fromsource")));
                item.position = c.getInt(c.getColumnIndex("position"));

                int template = c.getInt(c.getColumnIndex("template"));
                item.viewStyle = RcmReportItem.DisplayStyle.fromInt(template);
                item.topicId = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("topicid")));
                item.categoryId = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("cmscategory")));
                item.cmsTopicId = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("cmstopicid")));
                item.paused = c.getInt(c.getColumnIndex("haspause")) == 1;
                item.extraInfo = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("businessstream")));
                item.cloudExt = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("cloudext")));
                // allretryurl is preferred, and the single retryurl column is read only when
                // allretryurl is empty.
                String retryUrlStr = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("allretryurl")));
                if (TextUtils.isEmpty(retryUrlStr)) {
                    retryUrlStr = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("retryurl")));
                }
                // 重试地址以"@@@"分隔存储
                String[] split = retryUrlStr.split("@@@");
                item.retryUrls = new ArrayList<String>();
                for (String str : split) {
                    if (!TextUtils.isEmpty(str)) {
                        item.retryUrls.add(str);
                    }
                }
                item.bsLastModify = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("bslastmodify")));
                item.createTime = c.getLong(c.getColumnIndex("inserttime"));
                item.softType = c.getInt(c.getColumnIndex("softtype"));
                item.businessType = c.getInt(c.getColumnIndex("businesstype"));
                // The bigfileid column is read into installTime, and getBigFileIdByPackage returns
                // it from there.
                item.installTime = c.getInt(c.getColumnIndex("bigfileid"));
                item.idTimestamp = c.getLong(c.getColumnIndex("idTimestamp"));
                item.lastReport = c.getLong(c.getColumnIndex("lasttimereportexposeclick"));
                // Not passed through nullToEmpty, so channel can be null, unlike the other text
                // fields.
                item.channel = c.getString(c.getColumnIndex("channelid"));

                String mapValueStr = StringUtil.nullToEmpty(c.getString(c.getColumnIndex("mapvalue")));
                // When mapvalue is NULL or empty, the string is "", and an empty object is parsed
                // instead, so extras is left empty.
                JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(mapValueStr) ? "{}" : mapValueStr);
                item.extras = new HashMap<>();
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Values are read with getString, so a number or boolean stored in the JSON
                    // comes back as its text form.
                    item.extras.put(key, jsonObject.getString(key));
                }

                item.consumingSecond = c.getInt(c.getColumnIndex("consumingSecond"));
                item.retryCount = c.getInt(c.getColumnIndex("retryTimes"));
                item.fileLastModifyTime = c.getLong(c.getColumnIndex("fileLastModifyTime"));

            } catch (Exception e) {
            }
            // The item is added even when the try block above failed partway.
            lst.add(item);
            c.moveToNext();
        }

        if (c != null) {
            c.close();
        }
        return lst;
    }

    /**
     * 插入
     *
     * @param item 下载项
     * @return -1 failed,other success
     */
    public long insertItem(DownloadItem item) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails or
        // throws. scene, recoverMode, viewStyle and status are dereferenced outside the try, so
        // any of them being null throws to the caller.
        synchronized (DownloadInfoDao.class) {
            long l = -1;
            initDatabase();
            ContentValues values = new ContentValues();
            values.put("type", item.category);
            values.put("sourcetype", item.scene.toInt());
            values.put("fromsource", item.recoverMode.toInt());
            values.put("position", item.position);
            values.put("template", item.viewStyle.toInt());
            values.put("topicid", item.topicId);
            values.put("appname", item.appName);
            values.put("packagename", item.packageName);
            values.put("versionname", item.versionName);
            values.put("versioncode", item.versionCode);
            values.put("isrecommend", item.isRecommend ? 1 : 0);
            values.put("certmd5", item.certMd5);
            values.put("filename", item.apkMd5);
            values.put("filepath", item.versionName);
            values.put("filesize", item.fileSize);
            values.put("currentsize", item.downloadedSize);
            values.put("downloadurl", item.downloadUrl);
            values.put("logourl", item.iconUrl);
            values.put("isonlywifidownload", item.wifiOnly);
            values.put("status", item.status.toInt());
            values.put("cmscategory", item.categoryId);
            values.put("cmstopicid", item.cmsTopicId);
            values.put("haspause", item.paused ? 1 : 0);
            values.put("businessstream", item.extraInfo);
            values.put("cloudext", item.cloudExt);
            values.put("bslastmodify", item.bsLastModify);
            values.put("inserttime", item.createTime);
            values.put("softtype", item.softType);
            values.put("businesstype", item.businessType);
            values.put("idTimestamp", item.idTimestamp);
            values.put("lasttimereportexposeclick", item.lastReport);
            values.put("channelid", item.channel);

            // Every URL is followed by "@@@", so ["a","b"] becomes "a@@@b@@@", which cursorToItems
            // splits back into the same two URLs. A null list stores "".
            StringBuilder builder = new StringBuilder();
            if (item.retryUrls != null) {
                for (String str : item.retryUrls) {
                    builder.append(str);
                    builder.append("@@@");
                }
            }
            values.put("allretryurl", builder.toString());
            // When extras is null, mapvalue is not set, so the column stays NULL and reads back as
            // an empty map.
            if (item.extras != null) {
                JSONObject jsonObject = new JSONObject(item.extras);
                values.put("mapvalue", jsonObject.toString());
            }
            values.put("consumingSecond", item.consumingSecond);
            values.put("retryTimes", item.retryCount);
            values.put("fileLastModifyTime", item.fileLastModifyTime);

            try {
                // "_id" is passed as the null-column hack, which SQLite needs if values is ever
                // empty.
                l = database.insert("obterel_download_info", "_id", values);
                return l;
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "addLog(final DownloadItem item) e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return l;
        }
    }

    /**
     * 按filename更新
     *
     * @param item   要更新的item
     * @param values 包含新值的ContentValues
     * @return 更新过的行数 或 -1 如果出错
     */
    public int updateItem(DownloadItem item, ContentValues values) {
        synchronized (DownloadInfoDao.class) {
            int count = -1;
            initDatabase();
            try {
                // Matches on filename, which holds apkMd5. String.valueOf turns a null apkMd5 into
                // the text "null". Only the columns present in values change, and the result is
                // the number of rows updated.
                count = database.update("obterel_download_info", values, "filename=?",
                        new String[]{String.valueOf(item.apkMd5)});
                return count;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                closeDatabase();
            }
            return count;
        }
    }

    /**
     * 按filename删除条目
     *
     * @param item 要删除的条目对应的DownloadItem实体
     * @return 删除条目数 或 -1 如果出错
     */
    public int deleteItem(DownloadItem item) {
        synchronized (DownloadInfoDao.class) {
            int rst = -1;
            initDatabase();
            try {
                // Deletes every row whose filename equals the item's apkMd5. The result is the row
                // count, or -1 when the call throws.
                rst = database.delete("obterel_download_info", "filename=?",
                        new String[]{String.valueOf(item.apkMd5)});
                return rst;
            } catch (Throwable t) {
                t.printStackTrace();
                return rst;
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        // Closing the helper closes the database it opened. Both references are nulled so that the
        // next initDatabase builds a new helper, and the method does nothing when already closed.
        try {
            if (database != null) {
                dbHelper.close();
                database = null;
                dbHelper = null;
            }
        } catch (Exception e) {
            FileLog.logError("ObteRelDownloadInfoDao", "release(): e = " + e.toString());
        }
    }

    /**
     * 根据文件路径获取下载信息
     */
    public DownloadItem queryByFilePath(String path) {
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();

            try {
                // No ordering is given, so when several rows share the path, the first row SQLite
                // returns is used. The result is null when there is no match or on error.
                Cursor c = database.query("obterel_download_info", null, "filepath=?", new String[]{path}, null, null, null, null);
                lst = cursorToItems(c);
                return lst.size() == 0 ? null : lst.get(0);
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "queryByFilePath e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return null;
        }
    }

    /**
     * Returns the first row stored for the package, or null when there is none or the query
     * throws.
     */
    public DownloadItem queryByPackageName(String packageName) {
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();

            try {
                Cursor c = database.query("obterel_download_info", null, "packagename=?", new String[]{packageName}, null, null, null, null);
                lst = cursorToItems(c);
                return lst.size() == 0 ? null : lst.get(0);
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "queryByFilePath e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return null;
        }
    }

    /**
     * 清除所有的certMd5
     */
    public void clearCertMd5() {
        synchronized (DownloadInfoDao.class) {
            initDatabase();
            try {
                // Blanks certmd5 on every row. closeDatabase is not called here, so the connection
                // stays open, and the next call's initDatabase reuses it.
                database.execSQL("UPDATE obterel_download_info SET certmd5 = ''");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns installTime, which is the bigfileid column, from the first row for the package, or
     * -1 when there is no row or on error.
     */
    public long getBigFileIdByPackage(String packageName) {
        synchronized (DownloadInfoDao.class) {
            List<DownloadItem> lst = null;
            initDatabase();
            try {
                Cursor c = database.query("obterel_download_info", null, "packagename=?", new String[]{packageName}, null, null, null, null);
                lst = cursorToItems(c);
                if (lst.size() != 0) {
                    return lst.get(0).installTime;
                }
            } catch (Exception e) {
                FileLog.logError("ObteRelDownloadInfoDao", "queryByFilePath e = " + e.toString());
            } finally {
                closeDatabase();
            }
            return -1;
        }
    }
}
