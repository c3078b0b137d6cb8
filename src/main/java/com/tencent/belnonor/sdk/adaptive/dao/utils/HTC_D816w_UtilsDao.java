/*
 * Device-specific UtilsDao subclass that passes null to its superclass constructor and whose query
 * returns null for every resolver, projection and model argument.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class HTC_D816w_UtilsDao extends UtilsDao
{
    protected HTC_D816w_UtilsDao()
    {
        super(null);
    }

    public Cursor query(ContentResolver contentResolver, String[] projection, int localPhoneModel,
            String phoneModelName)
    {
        return null;
    }
}
