/*
 * Call log DAO variant that labels incoming, outgoing and missed calls in part 2 of the record,
 * counting code 9 as missed as well as the standard missed type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.provider.CallLog.Calls;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.dao.object.CallLogEntity;

/**
 * 通话记录处理类
 *
 */
public class CallLog_Miss_Type_9_CallLogDaoV3 extends SYSCallLogDaoV2 {

    public CallLog_Miss_Type_9_CallLogDaoV3(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void getCallLogType(int callType, VCardLine callLogRecord, CallLogEntity writer) {
        // Codes outside these cases append nothing and never reach writer.setContact, so such rows
        // get no type label here.
        switch (callType) {
            case Calls.INCOMING_TYPE:
                callLogRecord.appendPart(2, "INCOMING");
                writer.setContact(callLogRecord);
                break;
            case Calls.OUTGOING_TYPE:
                callLogRecord.appendPart(2, "OUTGOING");
                writer.setContact(callLogRecord);
                break;
            case Calls.MISSED_TYPE:
            // Falls through into the missed branch. Example: callType 9 yields the label MISS.
            case 9:
                callLogRecord.appendPart(2, "MISS");
                writer.setContact(callLogRecord);
                break;
        }
    }

}
