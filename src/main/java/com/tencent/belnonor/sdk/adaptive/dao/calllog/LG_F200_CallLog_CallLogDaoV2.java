/*
 * Call log DAO variant that labels calls in part 2 of the record, accepting one extra code each
 * for incoming, outgoing and missed alongside the standard types.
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
public class LG_F200_CallLog_CallLogDaoV2 extends SYSCallLogDaoV2 {

    /**
     * These final int fields have constant initialisers, so they are compile-time constants and
     * can serve as switch case labels below.
     */
    final int outgoingType = 1112;
    final int incomingType = 1211;
    final int missType = 4601;

    public LG_F200_CallLog_CallLogDaoV2(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void getCallLogType(int callType, VCardLine callLogRecord, CallLogEntity writer) {
        // Each extra code shares a branch with its standard type. Example: 1211 gives INCOMING,
        // 1112 gives OUTGOING and 4601 gives MISS. Any other code appends nothing and skips
        // writer.setContact.
        switch (callType) {
            case Calls.INCOMING_TYPE:
            case incomingType:
                callLogRecord.appendPart(2, "INCOMING");
                writer.setContact(callLogRecord);
                break;
            case Calls.OUTGOING_TYPE:
            case outgoingType:
                callLogRecord.appendPart(2, "OUTGOING");
                writer.setContact(callLogRecord);
                break;
            case Calls.MISSED_TYPE:
            case missType:
                callLogRecord.appendPart(2, "MISS");
                writer.setContact(callLogRecord);
                break;
        }
    }

}
