package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * Only the second card has its own fixed path here; the first-card cursor comes from UtilsDao.
 */
public class Adn2SimDao extends UtilsDao {

    public Adn2SimDao(Context context) {
        super(context);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int nType, String sortOrder) {
        Uri adnUri = Uri.parse("content://iccmsim/adn_sub2");
        return resolver.query(adnUri, null, null, null, sortOrder);
    }
}
