/*
 * Overrides how a call-log row's numeric type becomes a label on the vCard property, and treats
 * type 10 the same as type 3. Types 1, 2, 3 and 10 append INCOMING, OUTGOING, MISS and MISS
 * respectively as segment 2, and the property is then added to the call-log data.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.Context;

import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;

/**
 * CallLog表中未接来电为10的通话记录处理
 *
 */
public class CallLog_Miss_Type_10_CallLogDaoV2 extends SYSCallLogDaoV2 {

    public CallLog_Miss_Type_10_CallLogDaoV2(Context context) {
        super(context);
    }

    /**
     * 处理未接来电类型为10的通话记录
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
                property.appendSegment(2, "MISS");
                callLog.addProperty(property);
                break;
            case 10:
                property.appendSegment(2, "MISS");
                callLog.addProperty(property);
                break;
            // Any other type appends nothing and leaves the property out of callLog, so such rows
            // carry no type property.
            default:
                break;
        }
    }

}
