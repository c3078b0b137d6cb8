/*
 * Defines the column names of the download report table and creates and migrates it through
 * SQLiteOpenHelper. onCreate builds the full current schema. onUpgrade adds the columns introduced
 * at each older version and then calls onCreate, whose IF NOT EXISTS clause leaves an existing
 * table alone but creates one when it is missing. The DAO reads and writes rows by these same
 * constants, and its probe query lists them all.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wscl.common.util.LogUtil;

/**
 * 软件盒子中的上报数据各个字段的定义。
 *
 */
public class ObteRelDownloadInfoDaoHelper extends SQLiteOpenHelper{

	private static final String TAG = "ObteRelDownloadInfoDaoHelper";
	    
	/**
	 * Every column constant below is used both in the create statement and by the DAO's queries.
	 * Changing one string makes the probe fail on existing files, which are then deleted.
	 */
	public final static String TB_NAME                 = "obterel_download_info";
	public final static String ID                      = "_id";
	public final static String FROM                    = "sourcetype"; // 上传源(来自于哪个入口)
	public final static String TYPE                    = "type"; // 下载类型
	public final static String APPNAME                 = "appname"; // 软件名称
	public final static String PACKAGENAME             = "packagename"; // 包名
	public final static String VERSIONNAME             = "versionname"; // 版本
	public final static String VERSIONCODE             = "versioncode";
	public final static String FILENAME                = "filename"; // 文件名
	public final static String DOWNLOADURL             = "downloadurl";
	public final static String RETRYURL                = "retryurl";
	public final static String LOGOURL			       = "logourl";
	public final static String FILESIZE                = "filesize";
	public final static String CURRENTSIZE             = "currentsize"; // 当前进度
	public final static String STATUS                  = "status"; // 当前状态
	public final static String CERTMD5                 = "certmd5";
	public final static String ISRECOMMEND             = "isrecommend";
	public final static String ISONLYWIFIDOWNLOAD      = "isonlywifidownload";
	public final static String EXTEND                  = "extend";
	public final static String FILEPATH  	 			 = "filepath";
	/**
	 * The constant FROM maps to the column sourcetype, while SOURCE maps to fromsource. Keep each
	 * pair as it is so that existing rows still load into the same item fields.
	 */
	public final static String SOURCE                  = "fromsource"; // 真正的上传源
	public final static String POSITION                = "position";  //点击位置
	public final static String TEMPLATE                = "template";  //推荐模板
	public final static String TOPICID                 = "topicid";  //顶部广告物料的ID
	public final static String CMSCATEGORYID           = "cmscategory";  //cms下发的客户端分类id
	public final static String CMSTOPICID              = "cmstopicid";  //cms 上下发的物料ID
	public final static String HASPAUSE                = "haspause";  //是否暂停过
	public final static String BUSINESSSTREAM          = "businessstream";
	public final static String CLOUDEXT                = "cloudext";
	
	
	public ObteRelDownloadInfoDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);
	}
	  
	@Override
	public void onCreate(SQLiteDatabase database) {
	    LogUtil.i(TAG, "onCreate");
	    // SQLite does not enforce the VARCHAR lengths. AUTOINCREMENT keeps ids rising without
	    // reuse, which the DAO's descending id order relies on to list the newest rows first.
	    String createTable = "CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" +
		         ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			     FROM + " INTEGER," +
			     TYPE + " INTEGER," +
			     APPNAME + " VARCHAR(100)," +
			     PACKAGENAME + " VARCHAR(100)," +
			     VERSIONNAME + " VARCHAR(100)," +
			     VERSIONCODE + " INTEGER," +
			     FILENAME + " VARCHAR(500)," +
			     DOWNLOADURL + " VARCHAR(500)," +
			     RETRYURL + " VARCHAR(500)," +
			     LOGOURL + " VARCHAR(500)," +
			     FILEPATH + " VARCHAR(500)," +
			     FILESIZE + " INTEGER," +
			     CURRENTSIZE + " INTEGER," +
			     STATUS + " INTEGER," +
			     CERTMD5 + " VARCHAR(100)," +
			     ISRECOMMEND + " INTEGER," +
			     ISONLYWIFIDOWNLOAD + " INTEGER," +
			     EXTEND + " VARCHAR(500)," +
			     SOURCE + " INTEGER," +
			     POSITION + " INTEGER," +
			     TEMPLATE + " INTEGER," +
			     TOPICID + "  VARCHAR(300)," +
			     CMSCATEGORYID + " VARCHAR(100)," +
			     CMSTOPICID + "  VARCHAR(100)," +
			     HASPAUSE + " INTEGER," +
			     BUSINESSSTREAM + " VARCHAR(1000)," +
			     CLOUDEXT + " VARCHAR(1000)" +
	    
	    	")"; 
	    // A failure here is only logged and leaves no table. The DAO's probe query then fails and
	    // sends it down its delete-and-recreate path.
	    try {
	        database.execSQL(createTable);
	    } catch (Exception ex) {
	        LogUtil.e(TAG, "onCreate(), " + ex.toString());
	    }
	}
	  
	/**
	 * Each block adds the columns introduced after that version. The blocks are not exclusive, so
	 * an old file passes through every later one: from version 3, the steps below 4 and below 5
	 * add haspause, businessstream and cloudext. There is no block for version 5, so moving from 5
	 * to 6 only runs onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogUtil.i(TAG, "onUpgrade");
		// A failed ALTER skips the remaining steps and onCreate, and is only printed. The DAO
		// probe then finds a missing column and deletes the file.
		try {
			
			if (oldVersion < 2) {
				
				String alterTableSource = "ALTER TABLE " + TB_NAME + " ADD " + SOURCE + " INTEGER";
				database.execSQL(alterTableSource);
				
				String alterTablePosition = "ALTER TABLE " + TB_NAME + " ADD " + POSITION + " INTEGER";
				database.execSQL(alterTablePosition);
				
				String alterTableTemplate = "ALTER TABLE " + TB_NAME + " ADD " + TEMPLATE + " INTEGER";
				database.execSQL(alterTableTemplate);
				
				String alterTableTopicId = "ALTER TABLE " + TB_NAME + " ADD " + TOPICID + "  VARCHAR(300)";
				database.execSQL(alterTableTopicId);
			}

			if (oldVersion < 3){
				String alterTableCMSCategory = "ALTER TABLE " + TB_NAME + " ADD " + CMSCATEGORYID + "  VARCHAR(100)";
				database.execSQL(alterTableCMSCategory);
				String alterTableCMSTopic = "ALTER TABLE " + TB_NAME + " ADD " + CMSTOPICID + "  VARCHAR(100)";
				database.execSQL(alterTableCMSTopic);
			}
			
			if (oldVersion < 4) {
				String alterTableHasPause = "ALTER TABLE " + TB_NAME + " ADD " + HASPAUSE + " INTEGER";
				database.execSQL(alterTableHasPause);
			}
			
			if (oldVersion < 5) {
				String alterTableSandBox = "ALTER TABLE " + TB_NAME + " ADD " + BUSINESSSTREAM + "  VARCHAR(1000)";
				database.execSQL(alterTableSandBox);
				String alterTableCloudExt = "ALTER TABLE " + TB_NAME + " ADD " + CLOUDEXT + "  VARCHAR(1000)";
				database.execSQL(alterTableCloudExt);
			}
			
			onCreate(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the file named by the DAO's DB_NAME through the Context. Returns true only when it
	 * was deleted.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(ObteRelDownloadInfoDao.DB_NAME);
	}
}
