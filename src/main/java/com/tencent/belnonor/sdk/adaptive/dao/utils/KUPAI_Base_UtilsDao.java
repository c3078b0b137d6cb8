/*
 * Turns on a UtilsDao flag: getCoolpadPhoneNumsAddConversation returns true for every instance of
 * this class and its subclasses.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 酷派基类
 */
public class KUPAI_Base_UtilsDao extends UtilsDao {

    public KUPAI_Base_UtilsDao(Context context) {
        super(context);
    }

    @Override
    public boolean getCoolpadPhoneNumsAddConversation() {
        return true;
    }
}
