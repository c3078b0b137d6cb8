/*
 * Overrides conversation text lookup. The thread id read from the caller's cursor selects that
 * thread's messages in the sms provider, and the body of the newest one is returned, or null if
 * the thread has none.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 *
 * 华为U9508适配
 *
 */
public class HUAWEI_U9508_UtilsDao extends UtilsDao {

	
	private  final String SMS_URI = "content://sms";
	private  final String DB_COLUMN_BODY = "body";
	private  final String DB_COLUMN_THREAD_ID = "thread_id";
	private  final String DEFAULT_ORDER = "date desc";
	
	   public HUAWEI_U9508_UtilsDao(Context context) {
		   super(context);
	   }

	   /**
	    * 获取消息内容第一条（即最新的一条消息）
	    */
	   @Override
	   public String getConversationFromCursor(Cursor cursor, int indexBody, ContentResolver resolver, int messageCount){
		   String body = null;
		   Cursor cur = null;
           // The column at indexBody is read as a thread id, not as a message body.
           long threadId = cursor.getLong(indexBody);
           Uri uri = Uri.parse(SMS_URI);
           String where = DB_COLUMN_THREAD_ID+ "=?";
           // Sorting by date descending puts the newest message first, so moveToFirst picks it;
           // messageCount does not affect the result.
           cur = resolver.query(uri, new String[]{DB_COLUMN_BODY}, where, new String[]{String.valueOf(threadId)}, DEFAULT_ORDER);
           
           if(cur != null){
        	   if(cur.moveToFirst()){
        		   body = cur.getString(0);
        	   }
           }
           if(cur != null){
        	   cur.close();
           }
           return body ;
	   }


}
