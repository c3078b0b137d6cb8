package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉WapPush
 * 
 */
public class SmsExcludeWapPushSpaceCursorDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushSpaceCursorDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		return "type not in (6,5,4,3) AND address<>'WAP Push'";
	}
	
	 @Override
	 protected Cursor returnGetAllEntityIdCursor() {
		 // Only _id is fetched and the open cursor is handed to the caller to close; no type test
		 // applies here.
		 Cursor tempCursor = contentResolver.query(Uri.parse("content://sms"), new String[] {"_id"} , "address <>'WAP Push'", null, null);
		 return tempCursor;
	 }
	 
}
