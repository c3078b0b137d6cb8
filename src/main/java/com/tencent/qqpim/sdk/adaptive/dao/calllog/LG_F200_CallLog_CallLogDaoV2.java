/*
 * Maps both the standard call types and three extra codes to labels on the vCard property. Types 1
 * and 1211 append INCOMING, 2 and 1112 append OUTGOING, and 3 and 4601 append MISS, each as
 * segment 2, before the property is added to the call-log data.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * LG F200 的通话记录类型处理
 *
 */
public class LG_F200_CallLog_CallLogDaoV2 extends SYSCallLogDaoV2 {

    /**
     * These final int fields with constant initializers are constant variables, which is what lets
     * them serve as case labels below.
     */
    final int outgoingType = 1112;
    final int incomingType = 1211;
    final int missType = 4601;

    public LG_F200_CallLog_CallLogDaoV2(Context context) {
        super(context);
    }

    /**
     * @param csType 通话记录发起的类型
     * @param vp     通话记录模型属性
     * @param cd     通话记录模型
     */
    @Override
    protected void addCallType(int csType, VcardProperty vp, CallLogData cd) {
        // With a null property or call log, the method does nothing.
        if (vp == null || cd == null)
            return;
        switch (csType) {
            case 1:
            case incomingType:
                vp.appendSegment(2, "INCOMING");
                cd.addProperty(vp);
                break;
            case 2:
            case outgoingType:
                vp.appendSegment(2, "OUTGOING");
                cd.addProperty(vp);
                break;
            case 3:
            case missType:
                vp.appendSegment(2, "MISS");
                cd.addProperty(vp);
                break;
            // Unlisted types add nothing, so the property is left off the call log.
            default:
                break;
        }
    }

}
