/*
 * Makes two changes to the parent call-log DAO. Type 10 joins 3 as a missed-call label on the
 * vCard line, and the list, batch and count queries are narrowed to msg_link_id = 0. Each narrowed
 * query sits in a try/catch whose fallback repeats it without that condition, so a failure widens
 * the result. An exception from the fallback is not caught.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 只查询 msg_link_id = 0 的通话记录, 查询失败时不做过滤.
 */
public class MsgLinkCallLogDao extends SYSCallLogDaoV2 {

    /**
     * Used as a case label, so it must remain a compile-time constant.
     */
    private static final int missCode = 10;

    public MsgLinkCallLogDao(Context context) {
        super(context);
    }

    @Override
    protected void getCallLogType(int type, VCardLine vcardLine, CallLogEntity callLogEntity) {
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
            // Types other than 1, 2, 3 and 10 return early. Type 5, for example, leaves the line
            // unlabelled and the entity's contact unset.
            default:
                return;
        }

        vcardLine.appendPart(2, callType);
        callLogEntity.setContact(vcardLine);
    }

    @Override
    protected Cursor getCursorInQuery(Uri uri, String[] projection) {
        // Filters the uri passed by the caller rather than CallLog.Calls.CONTENT_URI, and returns
        // rows newest first.
        try {
            return contentResolver.query(uri, projection, "msg_link_id = 0", null, "date DESC");
        } catch (Exception e) {
            return contentResolver.query(uri, projection, null, null, "date DESC");
        }
    }

    @Override
    protected Cursor getCursorInQueryBatch(String[] projection, String selection) {
        try {
            if (selection != null) {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection + " AND msg_link_id = 0", null, "date DESC");
            } else {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, " msg_link_id = 0", null, "date DESC");
            }
        } catch (Exception e) {
            // The fallback keeps the caller's selection and drops only the msg_link_id part. For
            // example, "date > 5 AND msg_link_id = 0" is retried as "date > 5".
            if (selection != null) {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, null, "date DESC");
            } else {
                return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
            }
        }
    }

    @Override
    protected Cursor getQueryNumber() {
        // On failure, the count cursor spans the unfiltered table.
        try {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "msg_link_id = 0", null, null);
        } catch (Exception e) {
            return contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        }
    }
}
