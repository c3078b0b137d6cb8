/*
 * SMS DAO for the old API that narrows the SMS cursor to messages whose type column is greater
 * than 0. Everything else is inherited.
 */
package com.tencent.qqpim.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;

import com.tencent.qqpim.sdk.sync.sms.SYSSmsDaoV1;

/**
 * dopod_a8188短信数据过滤类
 */
public class Dopod_A8188_SMSDaoV1 extends SYSSmsDaoV1 {
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public Dopod_A8188_SMSDaoV1(Context context) {
        super(context);
    }

    /**
     * Returns all columns in the provider's default order, with rows of type 0 or below left out.
     * There is no try/catch, so a failing query throws to the caller.
     */
    @Override
    protected Cursor querySmsCursor() {

        // 只查询type大于0的短信
        return contentResolver.query(
                smsUri,
                null,
                "type>?",
                new String[] {
                    "0"
                },
                null);
    }
}
