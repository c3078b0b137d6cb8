/*
 * Converts call-log type numbers into INCOMING, OUTGOING or MISS, accepting three extra codes
 * besides 1, 2 and 3. It appends the label to the entry's vCard line and sets that line on the
 * entity.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

// 额外的 type: 1112 呼出, 1211 呼入, 4601 未接
public class MultiCodeCallLogDao extends SYSCallLogDaoV2 {

    /**
     * These are instance fields, but final with constant initializers, so they count as constant
     * variables and can serve as case labels. Without final the switch would not compile.
     */
    final int outgoingCode = 1112;
    final int incomingCode = 1211;
    final int missCode = 4601;

    public MultiCodeCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void getCallLogType(int type, VCardLine vcardLine, CallLogEntity callLogEntity) {
        if (vcardLine == null || callLogEntity == null) return;

        String callType = null;
        switch (type) {
            case 1:
                callType = "INCOMING";
                break;
            case 2:
                callType = "OUTGOING";
                break;
            case 3:
                callType = "MISS";
                break;
            case outgoingCode:
                callType = "OUTGOING";
                break;
            case incomingCode:
                callType = "INCOMING";
                break;
            case missCode:
                callType = "MISS";
                break;
            // Anything else, such as 4, returns with no label appended and no contact set.
            default:
                return;
        }

        vcardLine.appendPart(2, callType);
        callLogEntity.setContact(vcardLine);
    }
}
