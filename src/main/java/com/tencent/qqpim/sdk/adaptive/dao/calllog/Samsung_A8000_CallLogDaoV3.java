/*
 * Adapts call-log export for one device model. addCallType writes a direction label into segment 2
 * of the given property and stores the property on the call-log record. isSupported reports the
 * model unsupported.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

public class Samsung_A8000_CallLogDaoV3 extends SYSCallLogDaoV2
{
  public Samsung_A8000_CallLogDaoV3(Context context) {
    super(context);
  }
	  
	@Override
	protected void addCallType(int type, VcardProperty entry, CallLogData callLogWriter){
		// If either argument is null, the method does nothing.
		if( entry == null || callLogWriter == null)
			return;
		
		switch( type ){
			case CallLog.Calls.INCOMING_TYPE:
					entry.appendSegment(2, "INCOMING");
					callLogWriter.setProperty(entry);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					entry.appendSegment(2, "OUTGOING");
					callLogWriter.setProperty(entry);
					break;
				// Rejected calls fall through to the missed case, so both are labelled MISS.
				case CallLog.Calls.MISSED_TYPE:
				case CallLog.Calls.REJECTED_TYPE:
					entry.appendSegment(2, "MISS");
					callLogWriter.setProperty(entry);
					break;				
				// Any other type leaves the entry unchanged and stores no property.
				default:
					break;
		}	
	}
	  
	/**
	 * 部分兼容
	 */
	@Override
	protected boolean isSupported(){
	  return false;
	}
}
