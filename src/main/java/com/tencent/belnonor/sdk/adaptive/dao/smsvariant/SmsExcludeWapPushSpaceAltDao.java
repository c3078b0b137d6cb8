package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 短信DAO，过滤掉WapPush
 * 
 */
public class SmsExcludeWapPushSpaceAltDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsExcludeWapPushSpaceAltDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		
		return "type not in (6,5,4,3) AND address<>'WAP Push'";
	}
	
	 @Override
	 protected Cursor returnGetAllEntityIdCursor() {
		 // Unlike the selection, this query has no type test, and only an exact 'WAP Push' match
		 // is skipped.
		 Cursor tempCursor = contentResolver.query(Uri.parse("content://sms"), new String[] {"_id"} , "address <>'WAP Push'", null, null);
		 return tempCursor;
	 }
}
