/*
 * Supplies the second-SIM cursor from the icc1 adn provider path. Projection and sort type are
 * ignored, selection is given to query as its sort order, and nothing is filtered out.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ItemDetail extends UtilsDao {
    public ItemDetail(Context context) {
        super(context);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        return contentResolver.query(Uri.parse("content://icc1/adn"), null, null, null, selection);
    }
}
