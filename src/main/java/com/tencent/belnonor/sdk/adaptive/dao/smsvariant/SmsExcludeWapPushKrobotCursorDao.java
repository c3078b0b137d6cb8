/*
 * Drops WAPPush and krobot_001 addresses in both the selection, which also drops four types, and
 * the _id cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉WapPush和Krobot
 * 
 */
public class SmsExcludeWapPushKrobotCursorDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushKrobotCursorDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		return "type not in (6,5,4,3) AND address<>'WAPPush' AND address<>'krobot_001'";
	}
	
	 @Override
	 protected Cursor returnGetAllEntityIdCursor() {
		 // The cursor has the same address tests but no type test, so its ids can include rows of
		 // types the selection excludes.
		 Cursor tempCursor = contentResolver.query(Uri.parse("content://sms"), new String[] {"_id"} , "address <>'WAPPush' AND address<>'krobot_001'", null, null);
		 return tempCursor;
	 }
	 
}
