package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * Splits cards by path rather than slot: the cdma path is the first card and the gsm path the
 * second, with no slot check.
 */
public class CdmaSimDao extends UtilsDao {

    public CdmaSimDao(Context context) {
        super(context);
    }

    @Override
    public Cursor getSimCursor(ContentResolver resolver, String sortOrder) {
        Uri adnUri = Uri.parse("content://icc/adn/cdma");
        return resolver.query(adnUri, null, null, null, sortOrder);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int nType, String sortOrder) {
        Uri adnUri = Uri.parse("content://icc/adn/gsm");
        return resolver.query(adnUri, null, null, null, sortOrder);
    }
}
