/*
 * Overrides three query hooks of SYSCallLogDaoV2 so that each call-log read for this device model
 * leaves out rows of call type 10.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * HM_NOTE_1TD移动 通话记录 
 */

public class HM_NOTE_1TD_CallLogDaoV2 extends SYSCallLogDaoV2{
	
	 public HM_NOTE_1TD_CallLogDaoV2(Context context) {
	        super(context);
	 }
	 
	 @Override
	    protected Cursor queryByUri(Uri uri, String[] projection) {
		  return contentResolver.query(uri,projection, "type <> 10",null, "date DESC");
	  }  
	 
	 @Override
	    protected Cursor queryWithSelection(String[] projection, String selection) { 
	        // With a selection, the type filter is appended with AND; without one, the filter
	        // alone is the selection. Results come newest first.
	        if(selection != null){
	        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection,selection+" AND type <> 10", null, "date DESC");
	        }else{
	        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection," type <> 10", null, "date DESC");
	        }
	    } 

	 /**
	  * The ID list carries the same filter, so it matches the rows the other two queries return;
	  * no sort order is requested.
	  */
	 @Override
	 protected Cursor queryAllIds() {
		 return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},"type <> 10", null,null);
	 }
}
