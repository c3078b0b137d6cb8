/*
 * Defines the software_use_info table for SQLiteOpenHelper and deletes the database file on
 * request. The framework calls onCreate when it opens a file that has no schema; onUpgrade only
 * logs, so a higher version number leaves the existing table as it is.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.wslib.platform.FileLog;

public class SoftUseInfoHelper extends SQLiteOpenHelper
{

	public SoftUseInfoHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		FileLog.logInfo("SoftwareUseInfoHelper", "onCreate");
		// A failed create is only printed; the Dao's probe query then fails and starts its
		// delete-and-reopen path.
		try
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS software_use_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			        + "feature_id INTEGER,"
			        + "net_type INTEGER,"
			        + "succ INTEGER,"
			        + "lc VARCHAR(50),"
			        + "time INTEGER,"
			        + "current_time LONG,"
			        + "fail_reason INTEGER," 
			        + "process INTEGER,"
			        + "paramvalues VARCHAR(5000))");
		}
		catch (Exception evt)
		{
			evt.printStackTrace();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		FileLog.logInfo("SoftwareUseInfoHelper", "onUpgrade");
	}
	
	/**
	 * Deletes the fixed file name, not the name passed to the constructor, and returns true only
	 * if the file was removed.
	 */
	public boolean dropDatabaseFile(Context context)
    {
        return context.deleteDatabase("softuseinfo_log.db");
    }
}
