/*
 * Adapts call-log reading for one device model by keeping only rows whose logtype column equals
 * 100. The restriction is applied to the id listing, the queries by URI and the queries by
 * selection that the base class uses, so rows with other logtype values are never returned.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * Dao普适类, 已知兼容的特例Dao类, 三星手机的特别处理
 * 
 */
public class Samsung_S7568_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public Samsung_S7568_CallLogDaoV2(Context context) {
    super(context);
  }
	
  @Override
  protected Cursor queryAllIds(){
		// Only the _ID column is fetched, and a null sort order leaves the ordering to the
		// provider.
		return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID }, "logtype = 100", null, null);
	}
	
	@Override
	protected Cursor queryByUri(Uri uri, String[] columns){
		return contentResolver.query(uri, columns, "logtype = 100", null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	@Override
	protected Cursor queryWithSelection(String[] columns, String selection){
		// A given selection is combined with AND, so "type = 1" becomes "type = 1 AND logtype =
		// 100". A null selection uses the restriction alone.
		if( selection != null ){
			Cursor cursor = contentResolver.query(
					CallLog.Calls.CONTENT_URI,  
					columns,  
					selection + " AND logtype = 100",  
					null, 
					CallLog.Calls.DEFAULT_SORT_ORDER
			);	
			return cursor;		
		}else{
			Cursor cursor = contentResolver.query(
					CallLog.Calls.CONTENT_URI,  
					columns,  
					" logtype = 100",  
					null, 
					CallLog.Calls.DEFAULT_SORT_ORDER
			);	
			return cursor;			
		}
	}
}
