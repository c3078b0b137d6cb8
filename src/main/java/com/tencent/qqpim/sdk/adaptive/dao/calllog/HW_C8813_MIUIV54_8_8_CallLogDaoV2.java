/*
 * Adapts call-log reading from SYSCallLogDaoV2 for one device model. All three query hooks add the
 * condition type <> 10, so rows of call type 10 never reach the caller.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * 华为 C8813  通话记录  8.8  MIUI V5.4
 */

public class HW_C8813_MIUIV54_8_8_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public HW_C8813_MIUIV54_8_8_CallLogDaoV2(Context context) {
        super(context);
    }
    
    @Override
   protected Cursor queryByUri(Uri uri, String[] projection) {
	  return contentResolver.query(uri,projection, "type <> 10",null, "date DESC");
   }  
  
    @Override
    protected Cursor queryWithSelection(String[] projection, String selection) { 
        // A given selection is combined with the filter using AND; a null selection leaves the
        // filter as the only condition. Rows are sorted newest first.
        if(selection != null){
        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection,selection+" AND type <> 10", null, "date DESC");
        }else{
        	 return contentResolver.query(CallLog.Calls.CONTENT_URI,projection," type <> 10", null, "date DESC");
        }
    } 

    /**
     * Uses the same filter, so the IDs correspond to rows the other queries can return; the order
     * is left to the provider.
     */
    @Override
    protected Cursor queryAllIds() {
        return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},"type <> 10", null,null);
    }
}
