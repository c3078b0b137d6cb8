/*
 * Labels call-log rows as INCOMING, OUTGOING or MISS for the entry's vCard line, choosing the
 * extra missed-call code by the running platform version: type 5 on Android 10 and later, type 10
 * before that. The label is appended to the line, which is then attached to the entity.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.os.Build;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

public class SdkVersionMissCallLogDao extends SYSCallLogDaoV2 {

    private static final int legacyMissCode = 10;
    private static final int modernMissCode = 5;

    public SdkVersionMissCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void getCallLogType(int type, VCardLine vcardLine, CallLogEntity callLogEntity) {
        if (vcardLine == null || callLogEntity == null) {
            return;
        }

        // 适配Android Q之后的通话类型
        String callType;
        // SDK_INT > P means API level 29 or higher. There, type 10 falls to the default and
        // returns unlabelled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (type == modernMissCode) {
                callType = "MISS";
            } else {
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
                    default:
                        return;
                }
            }
        } else {
            // On API 28 and lower, type 5 is not recognised and returns early, while 10 maps to
            // MISS.
            if (type == legacyMissCode) {
                callType = "MISS";
            } else {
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
                    default:
                        return;
                }
            }
        }

        // Both branches reach this point only with callType assigned. Type 3, for example, gives
        // "MISS" on any version.
        vcardLine.appendPart(2, callType);
        callLogEntity.setContact(vcardLine);
    }
}
