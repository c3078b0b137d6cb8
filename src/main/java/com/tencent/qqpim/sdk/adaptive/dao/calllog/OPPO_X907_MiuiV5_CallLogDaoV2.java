/*
 * Adapts call-log reading for one device model by excluding rows whose type column equals 10. The
 * id listing, the queries by URI and the queries by selection all carry the filter, so whatever
 * the base class reads through them never includes those rows.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * 
 * OPPO_X907 MiuiV5 版本兼容
 * 
 * 过滤type=10的通话记录
 */
public class OPPO_X907_MiuiV5_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public OPPO_X907_MiuiV5_CallLogDaoV2(Context context) {
    super(context);
  }
	
	@Override
	protected Cursor queryAllIds(){
		// This fetches ids only, with a null sort order, so the provider's default ordering is
		// used.
		return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID }, "type <> 10", null, null);
	}
	
	@Override
	protected Cursor queryByUri(Uri uri, String[] columns){
		return contentResolver.query(uri, columns, "type <> 10", null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	@Override
	protected Cursor queryWithSelection(String[] columns, String selection){
		// The filter is appended with AND when a selection is given, for example "new = 1" becomes
		// "new = 1 AND type <> 10". Otherwise the filter is the entire selection.
		if( selection != null ){
			Cursor cursor = contentResolver.query(
					CallLog.Calls.CONTENT_URI,  
					columns,  
					selection + " AND type <> 10",  
					null, 
					CallLog.Calls.DEFAULT_SORT_ORDER
			);	
			return cursor;		
		}else{
			Cursor cursor = contentResolver.query(
					CallLog.Calls.CONTENT_URI,  
					columns,  
					" type <> 10",  
					null, 
					CallLog.Calls.DEFAULT_SORT_ORDER
			);	
			return cursor;			
		}
	} 
}
