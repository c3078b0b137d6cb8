/*
 * Persists GoldTransaction records tied to an account in the table addressed by
 * RemoteConfigDefaults.getAhtFlKey(), using the time service from ManagerRegistry. insert writes
 * one record into named columns, and queryByAccount reads the rows with a matching accountId back
 * into GoldTransaction objects. deleteByIds and exists remove rows. The column mapping in insert
 * and queryByAccount must stay in step: createTime is stored as accountId, updateTime as
 * coin_type, and the row's generated id comes back in type.
 */
package app.gold.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.ManagerRegistry;
import app.gold.data.GoldTransaction;
import app.gold.util.Log2;
import app.gold.util.RemoteConfigDefaults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GoldActionAccountDao {
	private static final String TAG = "GoldActionDao";
    public static final String[] COUNT_COLUMNS = { "COUNT(*)" };
    
	/**
	 * Returns whatever the time service's insert returns for the new row. The type field is not
	 * written; reads fill it from the id column.
	 */
	public static long insert(GoldTransaction task) {
    	ContentValues values = new ContentValues();
    	values.put("tid", task.status);
    	values.put("period", task.count);
    	values.put("date", task.startTime);
    	values.put("sdate", task.endTime);
    	values.put("context", task.data);
    	values.put("accountId", task.createTime);
    	values.put("coin_type", Long.valueOf(task.updateTime));
    	return ManagerRegistry.getInstance().getTimeService().insert(RemoteConfigDefaults.getAhtFlKey(), values);
	}
	
    /**
     * With needContext false the context blob is skipped and data keeps its default. Errors from
     * the query are logged rather than thrown, and the rows gathered so far are returned, so the
     * list is never null.
     */
    public static List<GoldTransaction> queryByAccount(boolean needContext, long accountId) {
        Cursor cursor = null;
        List<GoldTransaction> list = new ArrayList<GoldTransaction>();
        try {
            cursor = ManagerRegistry.getInstance().getTimeService().query(RemoteConfigDefaults.getAhtFlKey(), null, "accountId = " +accountId, null, null);
            if (cursor != null) {
            	int index_id = cursor.getColumnIndex("id");
            	int index_tid = cursor.getColumnIndex("tid");
            	int index_period = cursor.getColumnIndex("period");
            	int index_date = cursor.getColumnIndex("date");
            	int index_sdate = cursor.getColumnIndex("sdate");
            	int index_context = cursor.getColumnIndex("context");
            	int index_account_id = cursor.getColumnIndex("accountId");
            	int index_coin_type = cursor.getColumnIndex("coin_type");
            	
                while (cursor.moveToNext()) {
                	GoldTransaction task = new GoldTransaction();
                	task.type = cursor.getInt(index_id);
                	task.status = cursor.getInt(index_tid);
                	task.count = cursor.getInt(index_period);
                	task.startTime = cursor.getLong(index_date);
                	task.endTime = cursor.getLong(index_sdate);
                	// Reads createTime from the accountId column, which mirrors how insert stores
                	// it.
                	task.createTime = cursor.getLong(index_account_id);
                	task.updateTime = cursor.getInt(index_coin_type);
                	if (needContext) {
                		task.data = cursor.getBlob(index_context);
                	}
                	list.add(task);
                }
            }
        } catch (Throwable e) {
			Log2.logError(TAG, e);
        } finally {
            // The close is guarded so that a failure there is only logged and the list is still
            // returned.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
        			Log2.logError(TAG, e);
                }
            }
        }
        return list;
	}	
	
	/**
	 * Joins the ids into one OR chain with no bind arguments; for example, ids {3, 7} give the
	 * clause id=3 OR id=7. Null or empty input returns false without calling delete. The result is
	 * true only if at least one row was removed.
	 */
	public static boolean deleteByIds(Collection<Integer> ids) {
		boolean result = false;
		if (ids != null && ids.size() != 0) {
    		StringBuffer strBuffer = new StringBuffer();
    		Iterator<Integer> iterator = ids.iterator();
    		boolean first = true;
    		while (iterator.hasNext()) {
    			if (!first) {
    				strBuffer.append(" OR ");
    			}
    			strBuffer.append("id").append("=")
    				.append(iterator.next());
    			first = false;
    		}
    		Log2.logInfo(TAG, "where "+strBuffer);
    		int index = ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getAhtFlKey(), strBuffer.toString(), null);
    		if (index > 0) {
    			result = true;
    		}
    	}
    	return result;
	}
	
	// Deletes every row; true if any row was removed.
    public static boolean exists() {
    	return ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getAhtFlKey(), null, null) > 0;
    }
}
