/*
 * Inherits SmsExcludeWapPushDao's selection and also filters the id cursor to skip WAPPush
 * addresses.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 短信DAO，过滤掉WapPush
 * 
 */
public class SmsExcludeWapPushCursorDaoA extends SmsExcludeWapPushDao {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushCursorDaoA(Context context) {
		super(context);
	}
	
	 @Override
	 protected Cursor returnGetAllEntityIdCursor() {
		 // Fetches only _id, with no type test, unlike the inherited selection.
		 Cursor tempCursor = contentResolver.query(Uri.parse("content://sms"), new String[] {"_id"} , "address <>'WAPPush'", null, null);
		 return tempCursor;
	 } 
}
