/*
 * Labels call-log rows by type for vCard output, with 888 joining 3 as a missed-call code. The
 * label is appended to the entry's vCard line, which is then attached to the entity.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * type 888 也按未接来电处理.
 */
public class MissCode888CallLogDao extends SYSCallLogDaoV2 {
    private static final int missCode = 888;

    public MissCode888CallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void getCallLogType(int type, VCardLine vcardLine, CallLogEntity callLogEntity) {
        // Returns before any work if either object is missing.
        if (vcardLine == null || callLogEntity == null) {
            return;
        }

        String callType;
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
            case missCode:
                callType = "MISS";
                break;
            // Unlisted types exit early, so for type 9 both the vCard line and the entity are left
            // as they were.
            default:
                return;
        }

        vcardLine.appendPart(2, callType);
        callLogEntity.setContact(vcardLine);
    }
}
