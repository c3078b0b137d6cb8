/*
 * Persists GoldTransaction records that have no account in the table addressed by
 * RemoteConfigDefaults.getAhtKey(), using ManagerRegistry's time service. insert writes one
 * record, queryAll reads every row back, deleteByIds removes chosen rows by id and count returns
 * the row total. The columns match those of GoldActionAccountDao minus accountId. Read errors are
 * logged, not thrown.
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

public class GoldActionDao {
	private static final String TAG = "GoldActionDao";
    /**
     * Single-column projection used by count; the store returns the row total in the first column.
     */
    public static final String[] COUNT_COLUMNS = { "COUNT(*)" };
    
	/**
	 * status goes to tid, count to period, the two times to date and sdate, data to context and
	 * updateTime to coin_type. The store assigns the row id, and queryAll reads it back into type.
	 */
	public static long insert(GoldTransaction task) {
    	ContentValues values = new ContentValues();
    	values.put("tid", task.status);
    	values.put("period", task.count);
    	values.put("date", task.startTime);
    	values.put("sdate", task.endTime);
    	values.put("context", task.data);
    	values.put("coin_type", Long.valueOf(task.updateTime));
    	return ManagerRegistry.getInstance().getTimeService().insert(RemoteConfigDefaults.getAhtKey(), values);
	}
	
    /**
     * Reads the whole table with no filter. With needContext false the context blob is not read. A
     * null cursor or any exception yields the rows gathered so far, which may be an empty list but
     * never null.
     */
    public static List<GoldTransaction> queryAll(boolean needContext) {
        Cursor cursor = null;
        List<GoldTransaction> list = new ArrayList<GoldTransaction>();
        try {
            cursor = ManagerRegistry.getInstance().getTimeService().query(RemoteConfigDefaults.getAhtKey(), null, null, null, null);
            if (cursor != null) {
            	int index_id = cursor.getColumnIndex("id");
            	int index_tid = cursor.getColumnIndex("tid");
            	int index_period = cursor.getColumnIndex("period");
            	int index_date = cursor.getColumnIndex("date");
            	int index_sdate = cursor.getColumnIndex("sdate");
            	int index_context = cursor.getColumnIndex("context");
            	int index_coin_type = cursor.getColumnIndex("coin_type");
            	
                while (cursor.moveToNext()) {
                	GoldTransaction task = new GoldTransaction();
                	task.type = cursor.getInt(index_id);
                	task.status = cursor.getInt(index_tid);
                	task.count = cursor.getInt(index_period);
                	task.startTime = cursor.getLong(index_date);
                	task.endTime = cursor.getLong(index_sdate);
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
	 * Builds a where clause from the ids with no bind arguments; for example, {4, 9} becomes id=4
	 * OR id=9. Null or empty ids return false without calling delete. Any removed row makes the
	 * result true.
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
    		int index = ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getAhtKey(), strBuffer.toString(), null);
    		if (index > 0) {
    			result = true;
    		}
    	}
    	return result;
	}
	
    /**
     * Returns 0 when the cursor is null or empty, and also when reading or parsing fails, since
     * count starts at 0 and errors are only logged. The count column is read as text and parsed
     * with Integer.parseInt.
     */
    public static int count() {
        Cursor cursor = null;
        int count = 0;
        try {
        	cursor = ManagerRegistry.getInstance().getTimeService().query(RemoteConfigDefaults.getAhtKey(), COUNT_COLUMNS, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
			    String countStr = cursor.getString(0);
			    count = Integer.parseInt(countStr);
	            Log2.logInfo(TAG, "Number of ActionTask: " + count);
	        }
        } catch (Throwable e) {
			Log2.logError(TAG, e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
        			Log2.logError(TAG, e);
                }
            }
        }
        return count;
    }
}
