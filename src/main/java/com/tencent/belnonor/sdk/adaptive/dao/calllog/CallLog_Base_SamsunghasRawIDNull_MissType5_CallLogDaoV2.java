/*
 * Call log DAO variant that turns a call type code into a label in part 2 of the record and counts
 * code 5 as a missed call. It also gives a fixed false to the base class's raw contact id check.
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
public class CallLog_Base_SamsunghasRawIDNull_MissType5_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public CallLog_Base_SamsunghasRawIDNull_MissType5_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void getCallLogType(int callType, VCardLine callLogRecord, CallLogEntity writer) {
        // Only these cases are labelled. Any other code appends nothing and never passes the
        // record to writer. Example: callType 5 falls through to the MISSED_TYPE branch and gets
        // MISS.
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
            case 5:
                callLogRecord.appendPart(2, "MISS");
                writer.setContact(callLogRecord);
                break;
        }
    }

    @Override
    protected final boolean hasRawContactIDButItsNull() {
        // This fixed answer ignores device data and replaces whatever the base class computes.
        return false;
    }

}
