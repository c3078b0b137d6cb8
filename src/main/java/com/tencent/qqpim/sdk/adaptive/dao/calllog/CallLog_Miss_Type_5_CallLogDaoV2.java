/*
 * Overrides how a call-log row's numeric type becomes a label on the vCard property, and counts
 * type 5 as missed. Types 1 and 2 append INCOMING and OUTGOING, types 3 and 5 append MISS, each as
 * segment 2, and the property is then added to the call-log data.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * CallLog表中未接来电为5的通话记录处理
 *
 */
public class CallLog_Miss_Type_5_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public CallLog_Miss_Type_5_CallLogDaoV2(Context context) {
        super(context);
    }

    /**
     * 处理未接来电类型为5的通话记录
     *
     * @param csType 呼叫类型
     * @param property 生成的VcardProperty
     * @param callLog 通话记录数据
     */
    @Override
    protected void addCallType(int csType, VcardProperty property, CallLogData callLog) {

        // With a null property or call log, the method does nothing.
        if (property == null || callLog == null) {
            return;
        }
        switch (csType) {
            case 1:
                property.appendSegment(2, "INCOMING");
                callLog.addProperty(property);
                break;
            case 2:
                property.appendSegment(2, "OUTGOING");
                callLog.addProperty(property);
                break;
            case 3:
            // Types 3 and 5 fall through to the same branch, so either one appends MISS.
            case 5:
                property.appendSegment(2, "MISS");
                callLog.addProperty(property);
                break;
            // Other types, including 4 and 10, add nothing, so the property is left off the call
            // log.
            default:
                break;
        }
    }
}
