/*
 * Stores download report records in a SQLite table and reads them back as DownloadItem objects.
 * Each public call locks on the class object, opens the database through init(), runs one query,
 * insert, update or delete, and closes it again through release(). No connection is kept between
 * calls, and every call re-runs the schema probe. Updates and deletes match rows by file name, and
 * reads return the newest rows first. If the stored table cannot be read with the current column
 * set, the whole database file is deleted and created afresh.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.FROM_WHICH;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.VIEW_STYLE;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件盒子中的上报数据的操作类。
 *
 */
public class ObteRelDownloadInfoDao {
	
	/**
	 * Schema version handed to the helper. When it is above the version stored on the device, the
	 * helper's onUpgrade adds the missing columns.
	 */
	public final static int VERSION = 6;
	public final static String TAG = "ObteRelDownloadInfoDao";
	public final static String DB_NAME = "softboxdownloadinfo.db";
	private Context context = null;
	/**
	 * Open only between init() and release() inside one synchronized call. Null means closed, and
	 * init() uses that to decide whether to open.
	 */
	private SQLiteDatabase db;
	private ObteRelDownloadInfoDaoHelper helper;
	
	public ObteRelDownloadInfoDao(Context context){
		this.context = context;
	}
	
	/**
	 * Opens a writable database and probes it by selecting every known column with a limit of one
	 * row. A query that throws, for instance because an older file lacks a column, marks the table
	 * unusable.
	 */
	private void init() {
		if (db == null) {
			helper = new ObteRelDownloadInfoDaoHelper(context, DB_NAME, null, VERSION);
			boolean b = false;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				cursor = db.query(ObteRelDownloadInfoDaoHelper.TB_NAME, new String[] {
	                    ObteRelDownloadInfoDaoHelper.ID, ObteRelDownloadInfoDaoHelper.FROM, ObteRelDownloadInfoDaoHelper.TYPE,
	                    ObteRelDownloadInfoDaoHelper.APPNAME, ObteRelDownloadInfoDaoHelper.PACKAGENAME,
	                    ObteRelDownloadInfoDaoHelper.VERSIONNAME, ObteRelDownloadInfoDaoHelper.VERSIONCODE,
	                    ObteRelDownloadInfoDaoHelper.FILENAME, ObteRelDownloadInfoDaoHelper.DOWNLOADURL,
	                    ObteRelDownloadInfoDaoHelper.RETRYURL, ObteRelDownloadInfoDaoHelper.LOGOURL,
	                    ObteRelDownloadInfoDaoHelper.FILESIZE, ObteRelDownloadInfoDaoHelper.CURRENTSIZE,
	                    ObteRelDownloadInfoDaoHelper.STATUS, ObteRelDownloadInfoDaoHelper.CERTMD5,
	                    ObteRelDownloadInfoDaoHelper.ISRECOMMEND, ObteRelDownloadInfoDaoHelper.ISONLYWIFIDOWNLOAD,
	                    ObteRelDownloadInfoDaoHelper.FILEPATH, ObteRelDownloadInfoDaoHelper.EXTEND, ObteRelDownloadInfoDaoHelper.SOURCE,
	                    ObteRelDownloadInfoDaoHelper.POSITION, ObteRelDownloadInfoDaoHelper.TEMPLATE, ObteRelDownloadInfoDaoHelper.TOPICID,
						ObteRelDownloadInfoDaoHelper.CMSCATEGORYID, ObteRelDownloadInfoDaoHelper.CMSTOPICID,ObteRelDownloadInfoDaoHelper.HASPAUSE
						, ObteRelDownloadInfoDaoHelper.BUSINESSSTREAM, ObteRelDownloadInfoDaoHelper.CLOUDEXT
	                }, null, null, null, null, null,"1");
				// 查询未抛异常即认为表结构可用
				b = true;
			} catch (Throwable t) {
				LogUtil.e(TAG, "init() = " + t.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// On a failed open or probe, the helper is closed, the file deleted and a fresh
			// database opened, so onCreate builds the current table and all earlier rows are lost.
			// If this recovery throws, the error is only logged and the caller's following
			// database call fails inside its own try block.
			if (db == null || !b) {
	        	try {
	        		helper.close();
	        		deleteDb();
	        		db = helper.getWritableDatabase();
	        	} catch (Throwable t) {
	        		LogUtil.e(TAG, "init() 2 t = " + t.toString());
	        	}
	        }
		}
	}
	
	/**
	 * Creates a helper when none exists, so the file can be removed even before init() has built
	 * one. A failed delete is only logged.
	 */
	private void deleteDb(){
		if( helper == null ) {
			helper = new ObteRelDownloadInfoDaoHelper(context, DB_NAME, null, VERSION);
		}
		try {
			helper.deleteDatabase(context);
		} catch (Throwable t) {
			LogUtil.e(TAG, "init() 2 t = " + t.toString());
		}
	}
	
	/**
	 * 获取所有上报数据
	 * 
	 * @return
	 */
	public List getAllLog() {
		// Class-level lock shared by every instance, so two DAO objects on different threads never
		// open, use or close the file at the same time.
		synchronized (ObteRelDownloadInfoDao.class) {
			init();
			try {
				// Rows come back newest first: ids 1, 2 and 3 are returned as 3, 2, 1. On any
				// exception, null is returned instead of a list.
				Cursor cursor = db.query(ObteRelDownloadInfoDaoHelper.TB_NAME, null, null, null, null, null,
				        ObteRelDownloadInfoDaoHelper.ID + " DESC", null);
				return readEntityFromCursor(cursor);
			} catch (Exception e) {
				LogUtil.e(TAG, "getAllLog e = " + e.toString());
				return null;
			} finally {
				// release() runs after readEntityFromCursor has finished with the cursor. When the
				// cursor was empty, release() already ran there, so this second call does nothing
				// because db is null.
				release();
			}
		}
	}
	
	/**
	 * Turns each row into a DownloadItem. Text columns go through emptyIfNull, and coded integers
	 * are mapped back through the fromInt methods of the state, from, source and template types.
	 * Returns null for a null cursor and an empty list when there are no rows.
	 */
	private List readEntityFromCursor(Cursor c) {
		List list = new ArrayList();
		if (c == null){
			list = null;
		} else {
			if (!c.moveToFirst()) {
				c.close();
				release();
	        } else{
		        // Walks rows until the cursor passes the last one. Each column is looked up by
		        // name, so column order in the table does not matter.
		        while (!c.isAfterLast()) {
		        	DownloadItem item = new DownloadItem(); 
		        	item.appName = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.APPNAME)));
		        	item.packageName = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.PACKAGENAME)));
		        	item.fileName = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.FILENAME)));
		        	item.downloadUrl = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.DOWNLOADURL)));
		        	item.retryUrl = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.RETRYURL)));
		        	item.logoUrl = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.LOGOURL)));
		        	item.filePath = TextUtil.emptyIfNull((c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.FILEPATH))));
		        	
		        	item.fileSize = c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.FILESIZE));
		        	item.currentSize = c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.CURRENTSIZE));
		        	item.versionName = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.VERSIONNAME)));
		        	item.versionCode = c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.VERSIONCODE));
		        	// Only the stored value 1 gives true; any other value, for example 2, is read
		        	// as false. The same rule applies to the wifi and pause flags below.
		        	item.isRecommend = (c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.ISRECOMMEND))) == 1;
		        	item.certMD5 = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.CERTMD5)));
		        	item.state = DOWNLOAD_STATE.fromInt((c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.STATUS))));
		        	item.isOnlyWifiDownload = (c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.ISONLYWIFIDOWNLOAD))) == 1;
		        	
		        	item.downloadType = c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.TYPE));
		        	item.fromWhich = FROM_WHICH.fromInt(c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.FROM)));
		        	item.sourceFrom = DownloadItem.SourceFrom.fromInt(c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.SOURCE)));
		        	item.position = c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.POSITION));
		        	item.template = VIEW_STYLE.fromInt(c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.TEMPLATE)));
		        	item.topicId = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.TOPICID)));
					item.cmsCategoryId = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.CMSCATEGORYID)));
					item.cmsTopicId = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.CMSTOPICID)));
					item.hasPause = (c.getInt(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.HASPAUSE))) == 1;
					item.businessStream = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.BUSINESSSTREAM)));
					item.cloudExt = TextUtil.emptyIfNull(c.getString(c.getColumnIndex(ObteRelDownloadInfoDaoHelper.CLOUDEXT)));
					list.add(item);
		            c.moveToNext();
		        }
		        if (c != null) {
		        	c.close();
		        }
	        }
		}
        return list;
	}
	
	/**
	 * 添加一条日志信息
	 * 
	 * @param item
	 * @return
	 */
	public long addLog(final DownloadItem item) {
		// Writes one row from the item's fields. Enum-like fields are stored through toInt() so
		// the reader's fromInt calls can restore them, and isRecommend and hasPause are stored as
		// 1 or 0. fromWhich, sourceFrom, template and state must be non-null, because toInt() is
		// called on them before the try block and a null throws to the caller.
		synchronized (ObteRelDownloadInfoDao.class) {
			init();
			ContentValues values = new ContentValues();
			values.put(ObteRelDownloadInfoDaoHelper.TYPE, item.downloadType);
			values.put(ObteRelDownloadInfoDaoHelper.FROM, item.fromWhich.toInt());
			values.put(ObteRelDownloadInfoDaoHelper.SOURCE, item.sourceFrom.toInt());
			values.put(ObteRelDownloadInfoDaoHelper.POSITION, item.position);
			values.put(ObteRelDownloadInfoDaoHelper.TEMPLATE, item.template.toInt());
			values.put(ObteRelDownloadInfoDaoHelper.TOPICID, item.topicId);
			values.put(ObteRelDownloadInfoDaoHelper.APPNAME, item.appName);
			values.put(ObteRelDownloadInfoDaoHelper.PACKAGENAME, item.packageName);
			values.put(ObteRelDownloadInfoDaoHelper.VERSIONNAME, item.versionName);
			values.put(ObteRelDownloadInfoDaoHelper.VERSIONCODE, item.versionCode);
			values.put(ObteRelDownloadInfoDaoHelper.ISRECOMMEND, item.isRecommend ? 1 : 0);
			values.put(ObteRelDownloadInfoDaoHelper.CERTMD5, item.certMD5);
			values.put(ObteRelDownloadInfoDaoHelper.FILENAME, item.fileName);
			values.put(ObteRelDownloadInfoDaoHelper.FILEPATH, item.filePath);
			values.put(ObteRelDownloadInfoDaoHelper.FILESIZE, item.fileSize);
			values.put(ObteRelDownloadInfoDaoHelper.CURRENTSIZE, item.currentSize);
			values.put(ObteRelDownloadInfoDaoHelper.DOWNLOADURL, item.downloadUrl);
			values.put(ObteRelDownloadInfoDaoHelper.RETRYURL, item.retryUrl);
			values.put(ObteRelDownloadInfoDaoHelper.LOGOURL, item.logoUrl);
			values.put(ObteRelDownloadInfoDaoHelper.ISONLYWIFIDOWNLOAD, item.isOnlyWifiDownload);
			values.put(ObteRelDownloadInfoDaoHelper.STATUS, item.state.toInt());
			values.put(ObteRelDownloadInfoDaoHelper.CMSCATEGORYID, item.cmsCategoryId);
			values.put(ObteRelDownloadInfoDaoHelper.CMSTOPICID, item.cmsTopicId);
			values.put(ObteRelDownloadInfoDaoHelper.HASPAUSE, item.hasPause ? 1 : 0);
			values.put(ObteRelDownloadInfoDaoHelper.BUSINESSSTREAM, item.businessStream);
			values.put(ObteRelDownloadInfoDaoHelper.CLOUDEXT, item.cloudExt);
			try {
				// insert returns the new row id, or -1 when SQLite rejects the row; an exception
				// also yields -1.
				return db.insert(ObteRelDownloadInfoDaoHelper.TB_NAME, ObteRelDownloadInfoDaoHelper.ID, values);
			} catch (Exception e) {
				LogUtil.e(TAG, "addLog(final DownloadItem item) e = " + e.toString());
				return -1;
			} finally {
				release();
			}
		}
	}
	
	/**
	 * Applies the given column values to every row whose file name equals item.fileName and
	 * returns the number of rows changed, or -1 if the update threw. Only cv is written; the
	 * item's other fields are ignored. A null file name is bound as the text "null".
	 */
	public int updateLog(final DownloadItem item, ContentValues cv) {
		synchronized (ObteRelDownloadInfoDao.class) {
			int result = -1;
			init();
			try {
				String where = ObteRelDownloadInfoDaoHelper.FILENAME + " =?";
				result = db.update(ObteRelDownloadInfoDaoHelper.TB_NAME, cv, where,
						new String[] { String.valueOf(item.fileName) });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				release();
			}
			return result;
		}
	}

	/**
	 * Removes every row with the item's file name, so several rows sharing that name all go.
	 * Returns the count removed, 0 when none match, or -1 on failure.
	 */
	public int deleteLog(final DownloadItem item ) {
		synchronized (ObteRelDownloadInfoDao.class) {
			int result = -1;
			init();
			try {
				String where = ObteRelDownloadInfoDaoHelper.FILENAME + " =?";
				
		   		result = db.delete(ObteRelDownloadInfoDaoHelper.TB_NAME, where,
		   				new String[] { String.valueOf(item.fileName) });
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				release();
			}
			return result;
		}
	}
	
	/**
	 * 释放db
	 */
	private void release() {
		// Closing the helper also closes the database it opened. Both references are cleared, so
		// the next init() builds a new helper and repeats the probe.
		try {
			if (db != null) {
				
				helper.close();
				db = null;
				helper = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "release(): e = " + e.toString());
		}
	}
}
