package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * Reads the first card from subId/0 and the second from subId/1 without checking which slots hold
 * a card.
 */
public class SubIdSimDao extends UtilsDao {

    public SubIdSimDao(Context context) {
        super(context);
    }

    @Override
    public Cursor getSimCursor(ContentResolver resolver, String sortOrder) {
        Uri adnUri = Uri.parse("content://icc/adn/subId/0");
        return resolver.query(adnUri, null, null, null, sortOrder);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int nType, String sortOrder) {
        Uri adnUri = Uri.parse("content://icc/adn/subId/1");
        return resolver.query(adnUri, null, null, null, sortOrder);
    }
}
