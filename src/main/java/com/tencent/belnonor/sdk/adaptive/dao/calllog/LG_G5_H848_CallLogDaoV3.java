/*
 * Call log DAO variant that counts code 10 as a missed call and keeps only rows whose msg_link_id
 * is 0, in both the id query and the batch record query. If a filtered query throws, each query
 * falls back to no msg_link_id condition, so the two queries still cover the same rows.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.dao.object.CallLogEntity;

/**
 * 通话类型处理类
 *
 */
public class LG_G5_H848_CallLogDaoV3 extends SYSCallLogDaoV2 {

    public LG_G5_H848_CallLogDaoV3(Context contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void getCallLogType(int callType, VCardLine callLogRecord, CallLogEntity writer) {
        // Codes outside these cases append nothing and never reach writer.setContact. Example:
        // callType 10 falls into the missed branch and gets MISS.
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
            case 10:
                callLogRecord.appendPart(2, "MISS");
                writer.setContact(callLogRecord);
                break;
        }
    }

    @Override
    protected final Cursor getQueryNumber() {
        Cursor cur;
        try {
            // If this filtered query throws, it is repeated with no selection, so the id list then
            // covers every call log row.
            cur = contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"}, "msg_link_id = 0", null, null);
        } catch (Exception e) {
            // msg_link_id 列不存在时不加过滤
            cur = contentResolver.query(Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        }
        return cur;
    }

    /**
     * Uses the same filter as getQueryNumber so ids and records match. On failure the caller's
     * clause is used alone. Rows are newest first either way.
     */
    @Override
    protected final Cursor getCursorInQueryBatch(String[] columns, String where) {
        Cursor cur;
        try {
            if (where != null) {
                // The caller clause is joined with AND. Example: "_id > 5" becomes "_id > 5 AND
                // msg_link_id = 0".
                cur = contentResolver.query(Calls.CONTENT_URI, columns, where + " AND msg_link_id = 0", null, "date DESC");
            } else {
                cur = contentResolver.query(Calls.CONTENT_URI, columns, " msg_link_id = 0", null, "date DESC");
            }
        } catch (Exception e) {
            // The fallback keeps the caller clause and the date ordering but drops the msg_link_id
            // condition.
            if (where != null) {
                cur = contentResolver.query(Calls.CONTENT_URI, columns, where, null, "date DESC");
            } else {
                cur = contentResolver.query(Calls.CONTENT_URI, columns, null, null, "date DESC");
            }
        }
        return cur;
    }

}
