/*
 * Stores software-use records as rows of the software_use_info table in the softuseinfo_log.db
 * SQLite file and reads them back as SoftUseInfoEntity objects. clearLogs, getAllLogs, addLog3,
 * getLogByFeatureIds and updateLog each take a lock on the class, open the database through
 * initDatabase, run one query, insert, update or delete, and close it again through release4 in a
 * finally block. initDatabase checks the schema with a one-row probe query; if opening or probing
 * fails, it deletes the file and reopens it so SoftUseInfoHelper recreates the table. Errors from
 * the database calls are caught and logged.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public final class SoftUseInfoDao
{
	/**
	 * Null whenever no connection is open; initDatabase fills it, and release4 clears it together
	 * with dbHelper.
	 */
	private SQLiteDatabase database;
	private SoftUseInfoHelper dbHelper;
    private Context context = null;
    
    public SoftUseInfoDao( Context context )
    {
        this.context = context;
    }
    
	/**
	 * Does nothing while a connection is open. Otherwise it opens version 4 of the file and
	 * queries every expected column with a limit of one row; if opening or the query throws, for
	 * example because a column is missing, databaseCorrupted stays true.
	 */
	private void initDatabase()
	{
        if (this.database == null)
        {
            this.dbHelper = new SoftUseInfoHelper(this.context, "softuseinfo_log.db", null, 4);
            boolean databaseCorrupted = true;
            Cursor cursor = null;
            try
            {
                 this.database = dbHelper.getWritableDatabase();
                 //test read
                 cursor = database.query("software_use_info", new String[]{"_id", "feature_id", "net_type", "succ", "lc", "time", "current_time", "fail_reason", "process", "paramvalues"}, null, null, null, null, null, "1");
                 databaseCorrupted = false;
            }
            catch (Throwable t)
            {
                FileLog.logError("SoftwareUseInfoDao", "init() = " + t.toString());
            }
            if (cursor != null)
            {
                cursor.close();
            }
            // Recovery path: the helper is closed first so it holds no handle on the file, then
            // the file is deleted, and reopening makes the helper's onCreate build an empty table,
            // so all stored rows are lost. A failure here is only logged and can leave database
            // null.
            if (this.database == null || databaseCorrupted)
            {
                try
                {
                    dbHelper.close();
                    this.deleteDatabase();
                    this.database = dbHelper.getWritableDatabase();
                }
                catch (Throwable t)
                {
                    FileLog.logError("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
                }
            }
        }
	}

	public void deleteDatabase()
	{
		// A helper is created when none exists, because release4 sets it to null after each call.
		if (this.dbHelper == null)
		{
		    this.dbHelper = new SoftUseInfoHelper(this.context, "softuseinfo_log.db", null, 4);
		}
		try
		{
		    this.dbHelper.dropDatabaseFile(this.context);
		}
		catch (Throwable t)
		{
		    FileLog.logError("SoftwareUseInfoDao", "init() 2 t = " + t.toString());
		}
	}

	public void clearLogs()
	{
	    // The lock is the class object, not this instance, so every SoftUseInfoDao shares it and
	    // no two of them open, use or close the file at the same time.
	    synchronized(SoftUseInfoDao.class)
	    {
    		try
    		{
    			initDatabase();
    			this.database.delete("software_use_info", null, null);
    		}
    		catch (Throwable t)
    		{
    			t.printStackTrace();
    		}
    		finally
    		{
    			release4();
    		}
	    }
	}

	/**
	 * Returns null when the table is empty or the query fails, so a non-null list always holds at
	 * least one entity; no row order is requested.
	 */
	public ArrayList<SoftUseInfoEntity> getAllLogs()
	{
	    synchronized(SoftUseInfoDao.class)
	    {
    		initDatabase();
    		try
    		{
    		    Cursor cur = this.database.query("software_use_info", null, null, null, null, null, null, null);
			    return cursorToEntities(cur);
    		}
    		catch (Exception evt)
    		{
    		    FileLog.logError("SoftwareUseInfoDao", "getAllLog e = " + evt.toString());
    		    return null;
    		}
    		finally
    		{
    			release4();
    		}
	    }
	}
	
	private ArrayList<SoftUseInfoEntity> cursorToEntities( Cursor cursor )
	{
	    if( cursor == null )
	    {
	        return null;
	    }
	    
		// On an empty result this closes the cursor and calls release4 itself; the caller's
		// finally then calls release4 again, which does nothing because database is already null.
		if (!cursor.moveToFirst())
		{
			cursor.close();
			release4();
			return null;
		}
		ArrayList<SoftUseInfoEntity> entities = new ArrayList<SoftUseInfoEntity>(cursor.getCount());
		while (!cursor.isAfterLast())
		{
		    SoftUseInfoEntity tmpEntity = new SoftUseInfoEntity();
			// Column-to-field mapping used by all readers and writers here: feature_id to
			// useCount, net_type to networkType, succ to launchCount, lc to packageName,
			// current_time to startTime, time to foregroundTime, fail_reason to sessionCount and
			// process to endTime. _id is not read here, so these entities keep their default id.
			tmpEntity.setUseCount(cursor.getInt(cursor.getColumnIndex("feature_id")));
			tmpEntity.setNetworkType(cursor.getInt(cursor.getColumnIndex("net_type")));
			tmpEntity.setLaunchCount(cursor.getInt(cursor.getColumnIndex("succ")));
			tmpEntity.setPackageName(cursor.getString(cursor.getColumnIndex("lc")));
			tmpEntity.setStartTime(cursor.getLong(cursor.getColumnIndex("current_time")));
			tmpEntity.setForegroundTime(cursor.getInt(cursor.getColumnIndex("time")));
			tmpEntity.setSessionCount(cursor.getInt(cursor.getColumnIndex("fail_reason")));
			tmpEntity.setEndTime(cursor.getInt(cursor.getColumnIndex("process")));
			tmpEntity.setParamValues(cursor.getString(cursor.getColumnIndex("paramvalues")));
			entities.add(tmpEntity);
			cursor.moveToNext();
		}
		
		cursor.close();
		return entities;
	}

	
	
	/**
	 * 添加软件使用情况记录
	 * 
	 * @param softUseInfoEntity
	 */
	public void addLog3(final SoftUseInfoEntity softUseInfoEntity)
	{
	    // Writes one new row with the same mapping the readers use, leaving _id to the
	    // autoincrement key. Errors are logged and not thrown, and the caller is not told whether
	    // a row was written.
	    synchronized(SoftUseInfoDao.class)
	    {
    	    initDatabase();
    		ContentValues values = new ContentValues();
    		values.put("feature_id", softUseInfoEntity.getUseCount());
			values.put("lc", softUseInfoEntity.getPackageName());
			values.put("net_type", softUseInfoEntity.getNetworkType());
			values.put("succ", softUseInfoEntity.getLaunchCount());
			values.put("time", softUseInfoEntity.getForegroundTime());
			values.put("current_time", softUseInfoEntity.getStartTime());
			values.put("fail_reason", softUseInfoEntity.getSessionCount());
			values.put("process", softUseInfoEntity.getEndTime());
			values.put("paramvalues", softUseInfoEntity.getParamValues());
    		try
    		{
    			this.database.insert("software_use_info", "_id", values);
    		}
    		catch (Exception evt)
    		{
    		    FileLog.logError("SoftwareUseInfoDao", "addLog(final SoftUseInfoEntity softUseInfoEntity) e = " + evt.toString());
    		}
    		finally
    		{
    			release4();
    		}
	    }
	}

	/**
	 * 根据featureIds中是否包含featrueId 返回log
	 * 
	 * @param featureIds
	 */
	public SoftUseInfoEntity getLogByFeatureIds( int[] featureIds )
	{
	    // Results by case: null featureIds returns null without opening the database, and an empty
	    // table or a null cursor also gives null. Rows with no match give an entity whose fields
	    // were never set, and an exception gives the entity as far as it was filled.
	    if( featureIds == null )
	    {
	        return null;
	    }
	    
	    synchronized(SoftUseInfoDao.class)
	    {
	        initDatabase();
	        SoftUseInfoEntity tmpEntity = new SoftUseInfoEntity();
    		try
    		{
        		// Rows come newest first by _id, so the scan stops at the most recent row whose
        		// feature_id equals any element of featureIds. Example: with featureIds {3, 7} and
        		// rows _id 2 (feature 5) then _id 1 (feature 7), row 2 is skipped and row 1 is
        		// returned with id 1.
        		Cursor cur = this.database.query("software_use_info", null, null, null, null, null, "_id desc", null);
        		if (cur == null)
        		{
        			return null;
        		}
        		if (cur.moveToFirst())
        		{
        		    boolean match = false;
        			while (!cur.isAfterLast())
        			{
        			    match = false;
        			    int tmpFeatureId = cur.getInt(cur.getColumnIndex("feature_id"));
                        for( int i = 0; i < featureIds.length; i++ )
                        {
                            if( tmpFeatureId == featureIds[i] )
                            {
                                match = true;
                            }
                        }
                        if( !match )
                        {
                            cur.moveToNext();
                            continue;
                        }
                        tmpEntity.setId(cur.getInt(cur.getColumnIndex("_id")));
            			tmpEntity.setUseCount(tmpFeatureId);
            			tmpEntity.setNetworkType(cur.getInt(cur.getColumnIndex("net_type")));
            			tmpEntity.setLaunchCount(cur.getInt(cur.getColumnIndex("succ")));
            			tmpEntity.setPackageName(cur.getString(cur.getColumnIndex("lc")));
            			tmpEntity.setStartTime(cur.getLong(cur.getColumnIndex("current_time")));
            			tmpEntity.setForegroundTime(cur.getInt(cur.getColumnIndex("time")));
            			tmpEntity.setSessionCount(cur.getInt(cur.getColumnIndex("fail_reason")));
            			tmpEntity.setEndTime(cur.getInt(cur.getColumnIndex("process")));
            			tmpEntity.setParamValues(cur.getString(cur.getColumnIndex("paramvalues")));
        		        break;
        			}
        			cur.close();
        			return tmpEntity;
        		}
        		cur.close();
        		release4();
    		}
    		catch (Exception evt)
    		{
    		    FileLog.logError("SoftwareUseInfoDao", "getLog(int featureId) e = " + evt.toString());
    			return tmpEntity;
    		}
    		finally
    		{
    			release4();
    		}
    		return null;
	    }
	}

	/**
	 * Holds both this instance's monitor and the class lock. The row is chosen by getId, which
	 * among the reads here only getLogByFeatureIds fills in; if no row has that id, nothing
	 * changes. Every column is overwritten from the entity.
	 */
	public synchronized void updateLog(SoftUseInfoEntity softUseInfo)
	{
	    synchronized(SoftUseInfoDao.class)
	    {
	        initDatabase();
            ContentValues values = new ContentValues();
            values.put("feature_id", softUseInfo.getUseCount());
            values.put("lc", softUseInfo.getPackageName());
            values.put("net_type", softUseInfo.getNetworkType());
            values.put("succ", softUseInfo.getLaunchCount());
            values.put("time", softUseInfo.getForegroundTime());
            values.put("current_time", softUseInfo.getStartTime());
            values.put("fail_reason", softUseInfo.getSessionCount());
            values.put("process", softUseInfo.getEndTime());
            values.put("paramvalues", softUseInfo.getParamValues());
            try
            {
                this.database.update("software_use_info", values, "_id=?", new String[] { String.valueOf(softUseInfo.getId())});
            }
            catch (Exception evt)
            {
                FileLog.logError("SoftwareUseInfoDao", "updateSyncLog e = " + evt.toString());
            }
            finally
            {
                release4();
            }
	    }
	}

	/**
	 * Closes the helper and drops the open database, if any.
	 */
	private void release4()
	{
		try
		{
			// Does nothing when no connection is open, which makes the repeated calls after
			// cursorToEntities and in getLogByFeatureIds harmless.
			if (this.database != null)
			{
    			this.dbHelper.close();
    			this.database = null;
    			this.dbHelper = null;
			}
		}
		catch (Exception e)
		{
		    FileLog.logError("SoftwareUseInfoDao", "release(): e = " + e.toString());
		}
	}
}
