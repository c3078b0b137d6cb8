/*
 * Narrows call-log queries for one device model. Both overridden queries add the condition type <>
 * 10, which leaves out rows of call type 10. Both also sort by date descending, so the newest call
 * comes first.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import com.tencent.belnonor.sdk.adaptive.dao.calllog.MIUI_Base_CallLogDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * 红米1s移动 通话记录 
 */

public class HM_1SW_CallLogDaoV2 extends MIUI_Base_CallLogDaoV2{
	
	 public HM_1SW_CallLogDaoV2(Context context) {
	        super(context);
	    }
	 @Override
	    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
		  // queryAllIds is not overridden here, so it follows MIUI_Base_CallLogDaoV2 and is not
		  // filtered by this class.
		  return contentResolver.query(uri,projection, "type <> 10",null, "date DESC");
	    }  
	  
	 @Override
	    protected Cursor getCursorInQueryBatch(String[] projection, String selection) { 
	        // A caller's selection is joined with AND, so a row must meet both conditions; with no
	        // selection, only the type filter applies.
	        if(selection != null){
	        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection,selection+" AND type <> 10", null, "date DESC");
	        }else{
	        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection," type <> 10", null, "date DESC");
	        }
	    } 
	

}
