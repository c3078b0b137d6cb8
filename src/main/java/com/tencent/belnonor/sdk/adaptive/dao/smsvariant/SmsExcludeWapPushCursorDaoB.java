/*
 * Adds to SmsExcludeWapPushDao an _id cursor that also skips WAPPush rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 短信DAO，过滤掉WapPush
 * 
 */
public class SmsExcludeWapPushCursorDaoB extends SmsExcludeWapPushDao {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushCursorDaoB(Context context) {
		super(context);
	}
	
	 @Override
	 protected Cursor returnGetAllEntityIdCursor() {
		 // The id query filters by address alone, so rows of the types the selection drops still
		 // appear here.
		 Cursor tempCursor = contentResolver.query(Uri.parse("content://sms"), new String[] {"_id"} , "address <>'WAPPush'", null, null);
		 return tempCursor;
	 }
}
