package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.provider.CallLog;

import com.tencent.qqpim.sdk.e.CallLogEntry;
import com.tencent.qqpim.sdk.e.CallLogWriter;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

public class Samsung_N7102_CallLogDaoV4 extends SYSCallLogDaoV2
{
  public Samsung_N7102_CallLogDaoV4(Context context) {
    super(context);
  }
	  
	/**
	 * Only incoming, outgoing, missed and rejected calls are written. Rejected calls are stored as
	 * "MISS" just like missed ones, and any other type is dropped without notice.
	 */
	@Override
	protected void writeCallLog(int type, CallLogEntry entry, CallLogWriter callLogWriter){
		if( entry == null || callLogWriter == null)
			return;
		
		switch( type ){
			case CallLog.Calls.INCOMING_TYPE:
					entry.setField(2, "INCOMING");
					callLogWriter.putValue(entry);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					entry.setField(2, "OUTGOING");
					callLogWriter.putValue(entry);
					break;
				case CallLog.Calls.MISSED_TYPE:
				case CallLog.Calls.REJECTED_TYPE:
					entry.setField(2, "MISS");
					callLogWriter.putValue(entry);
					break;				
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
