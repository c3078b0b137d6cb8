/*
 * Supplies "tag" and "number" as replacement column names. It also overrides conversation text
 * lookup to fetch the newest sms body of the thread whose id the caller's cursor holds.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * M9适配
 */
public class MEIZU_M9_UtilsDao extends UtilsDao {

    public MEIZU_M9_UtilsDao(Context context) {
        super(context);
    }
    
    @Override
    public String changeCOLUMN_NAME() {
    	return "tag";
    }

    @Override
    public String changeItemEqualsName() {
    	return "number";
    }

    /**
     * 按thread_id从sms表中获取最新一条短信正文
     */
    
    private  final String SMS_URI = "content://sms";
	private  final String DB_COLUMN_BODY = "body";
	private  final String DB_COLUMN_THREAD_ID = "thread_id";
	private  final String DEFAULT_ORDER = "date desc";
   @Override
   public String getConversationFromCursor(Cursor cursor, int indexBody,ContentResolver resolver, int messageCount){
	   String body = null;
	   Cursor cur = null;
       // The value at indexBody is taken as a thread id and bound as the selection argument, so
       // only that thread's rows match.
       long threadId = cursor.getLong(indexBody);
       Uri uri = Uri.parse(SMS_URI);
       String where = DB_COLUMN_THREAD_ID+ "=?";
       // Date descending order makes the first row the latest message; messageCount is not
       // consulted, and an empty thread gives null.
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
