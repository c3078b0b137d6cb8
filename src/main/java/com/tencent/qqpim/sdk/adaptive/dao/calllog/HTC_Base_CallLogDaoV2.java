package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.qqpim.sdk.contract.Transcoder;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

/**
 * 写入通话记录时，将根据号码取得的值写入指定字段
 *
 */
public class HTC_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {
    public HTC_Base_CallLogDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void putContactId(Context ctx, String column, String csAddrStr,
                     ContentProviderOperation.Builder csOpBuilder) {
        // The contact DAO is cast to Transcoder, and the address is decoded into a value for the
        // given column.
        Transcoder transcoder = (Transcoder) SYSContactDao.getIDao(ctx);
        if (null != transcoder) {
            String contactIDStr = transcoder.decode(csAddrStr);
            // A null or empty decode result leaves the column unset rather than writing an empty
            // value.
            if (null != contactIDStr && contactIDStr.length() > 0) {
                csOpBuilder.withValue(column, contactIDStr);
            }
        }
    }
}
