/*
 * Reads first and second SIM contacts from icc adn URIs ending in subId 0 and subId 1. It also
 * replaces the conversation URI with the mms-sms conversations one.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 华为Mate9
 *
 */
public class HuaWei_Mate9_UtilsDao extends UtilsDao {

    public HuaWei_Mate9_UtilsDao(Context context) {
        super(context);
    }

    /**
     * 获取第二张sim卡联系人
     */
    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int id, String order) {
        // The subscription id is fixed at 1 rather than looked up, and the query asks for all
        // columns sorted by order.
        return contentResolver.query(Uri.parse("content://icc/adn/subId/1"), null, null, null, order);
    }

    /**
     * 获取第一张sim卡联系人
     */
    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String order) {
        // The first card uses the same URI pattern with subId 0.
        return contentResolver.query(Uri.parse("content://icc/adn/subId/0"), null, null,
                null, order);
    }


    @Override
    public Uri getConversionUri() {
        return Uri.parse("content://mms-sms/conversations");
    }

}
