package app.sdk.synclog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncLogMgr;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;

/**
 * The store of sync records (ISyncLogMgr): one row per SyncLogEntity in the table sync_log of
 * synclog.db. Lists come oldest first (ascending row id), so the newest record is the last one.
 * Failures are logged and reported as -1 / 0 / null / an empty list.
 */
public class SyncLogMgrProvider implements ISyncLogMgr {

    private static final String TAG = "SyncLogMgrProvider";

    private static final String TABLE = "sync_log";

    private static final String[] COLUMNS = {"_id", "qq_account", "type", "start", "end", "add_num",
            "modify_num", "delete_num", "operation_type", "upload", "download", "succeed",
            "client_add_num", "client_modify_num", "client_delete_num", "server_add_num",
            "server_modify_num", "server_delete_num", "sim_state"};

    private static volatile SyncLogMgrProvider instance;

    private final DbHelper dbHelper;

    private SyncLogMgrProvider(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * The process-wide store; null before the application context is set.
     */
    public static SyncLogMgrProvider getInstance() {
        if (instance == null) {
            synchronized (SyncLogMgrProvider.class) {
                if (instance == null && AppContext.context != null) {
                    instance = new SyncLogMgrProvider(AppContext.context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized long addSyncLog(SyncLogEntity syncLogEntity) {
        if (syncLogEntity == null) {
            return -1;
        }
        try {
            return dbHelper.getWritableDatabase().insert(TABLE, null, toValues(syncLogEntity));
        } catch (Exception e) {
            FileLog.logError(TAG, "addSyncLog " + e.toString());
            return -1;
        }
    }

    /**
     * The flat form the sync processors use, in SyncLogWriter.saveSyncLog's order: account, data
     * type, start and end time, add/modify/delete counts, operation type, bytes up and down, the
     * success flag, then the client's and the server's add/modify/delete counts.
     */
    @Override
    public long addSyncLog(String account, int dataType, long startTime, long endTime, int addCount,
                           int modifyCount, int deleteCount, int operationType, long uploadBytes,
                           long downloadBytes, int succeed, int clientAdd,
                           int clientModify, int clientDelete, int serverAdd,
                           int serverModify, int serverDelete) {
        SyncLogEntity entity = new SyncLogEntity();
        entity.setQq_account(account);
        entity.setType(dataType);
        entity.setStart(startTime);
        entity.setEnd(endTime);
        entity.setAdd(addCount);
        entity.setModify(modifyCount);
        entity.setDelete(deleteCount);
        entity.setOperationType(operationType);
        entity.setUpload(uploadBytes);
        entity.setDownload(downloadBytes);
        entity.setSucceed(succeed);
        entity.setClient_add_num(clientAdd);
        entity.setClient_modify_num(clientModify);
        entity.setClient_delete_num(clientDelete);
        entity.setServer_add_num(serverAdd);
        entity.setServer_modify_num(serverModify);
        entity.setServer_delete_num(serverDelete);
        entity.setSimState(-1);
        return addSyncLog(entity);
    }

    @Override
    public synchronized int deleteAllSyncLog() {
        try {
            return dbHelper.getWritableDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            FileLog.logError(TAG, "deleteAllSyncLog " + e.toString());
            return 0;
        }
    }

    @Override
    public synchronized int deleteAllSyncLog(String account) {
        try {
            return dbHelper.getWritableDatabase().delete(TABLE, "qq_account=?", new String[]{String.valueOf(account)});
        } catch (Exception e) {
            FileLog.logError(TAG, "deleteAllSyncLog(account) " + e.toString());
            return 0;
        }
    }

    /**
     * Deletes the record whose row id is given as text (LogActivity and SyncLogUtil pass
     * String.valueOf(get_id())).
     */
    @Override
    public synchronized int deleteSyncLog(String id) {
        try {
            return dbHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            FileLog.logError(TAG, "deleteSyncLog " + e.toString());
            return 0;
        }
    }

    @Override
    public synchronized int updateSyncLog(SyncLogEntity syncLogEntity) {
        if (syncLogEntity == null) {
            return 0;
        }
        try {
            return dbHelper.getWritableDatabase().update(TABLE, toValues(syncLogEntity), "_id=?",
                    new String[]{String.valueOf(syncLogEntity.get_id())});
        } catch (Exception e) {
            FileLog.logError(TAG, "updateSyncLog " + e.toString());
            return 0;
        }
    }

    /**
     * The latest record of the account (the highest row id), or null when it has none.
     */
    @Override
    public synchronized SyncLogEntity getNewestLog(String account) {
        List<SyncLogEntity> logs = query(account, "_id DESC", "1");
        return logs.isEmpty() ? null : logs.get(0);
    }

    /**
     * Every record of the account (all accounts for null), oldest first.
     */
    @Override
    public synchronized List<SyncLogEntity> getNewestSyncLogEntity(String account) {
        return query(account, "_id ASC", null);
    }

    private List<SyncLogEntity> query(String account, String orderBy, String limit) {
        List<SyncLogEntity> result = new ArrayList<SyncLogEntity>();
        Cursor cursor = null;
        try {
            String selection = account == null ? null : "qq_account=?";
            String[] args = account == null ? null : new String[]{account};
            cursor = dbHelper.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            FileLog.logError(TAG, "query " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static ContentValues toValues(SyncLogEntity entity) {
        ContentValues values = new ContentValues();
        values.put("qq_account", entity.getQq_account());
        values.put("type", entity.getType());
        values.put("start", entity.getStart());
        values.put("end", entity.getEnd());
        values.put("add_num", entity.getAdd());
        values.put("modify_num", entity.getModify());
        values.put("delete_num", entity.getDelete());
        values.put("operation_type", entity.getOperationType());
        values.put("upload", entity.getUpload());
        values.put("download", entity.getDownload());
        values.put("succeed", entity.getSucceed());
        values.put("client_add_num", entity.getClient_add_num());
        values.put("client_modify_num", entity.getClient_modify_num());
        values.put("client_delete_num", entity.getClient_delete_num());
        values.put("server_add_num", entity.getServer_add_num());
        values.put("server_modify_num", entity.getServer_modify_num());
        values.put("server_delete_num", entity.getServer_delete_num());
        values.put("sim_state", entity.getSimState());
        return values;
    }

    private static SyncLogEntity fromCursor(Cursor c) {
        SyncLogEntity entity = new SyncLogEntity();
        entity.set_id(c.getInt(0));
        entity.setQq_account(c.getString(1));
        entity.setType(c.getInt(2));
        entity.setStart(c.getLong(3));
        entity.setEnd(c.getLong(4));
        entity.setAdd(c.getInt(5));
        entity.setModify(c.getInt(6));
        entity.setDelete(c.getInt(7));
        entity.setOperationType(c.getInt(8));
        entity.setUpload(c.getLong(9));
        entity.setDownload(c.getLong(10));
        entity.setSucceed(c.getInt(11));
        entity.setClient_add_num(c.getInt(12));
        entity.setClient_modify_num(c.getInt(13));
        entity.setClient_delete_num(c.getInt(14));
        entity.setServer_add_num(c.getInt(15));
        entity.setServer_modify_num(c.getInt(16));
        entity.setServer_delete_num(c.getInt(17));
        entity.setSimState(c.getInt(18));
        return entity;
    }

    private static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "synclog.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " qq_account TEXT, type INTEGER, start INTEGER, end INTEGER, add_num INTEGER,"
                    + " modify_num INTEGER, delete_num INTEGER, operation_type INTEGER, upload INTEGER,"
                    + " download INTEGER, succeed INTEGER, client_add_num INTEGER, client_modify_num INTEGER,"
                    + " client_delete_num INTEGER, server_add_num INTEGER, server_modify_num INTEGER,"
                    + " server_delete_num INTEGER, sim_state INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
