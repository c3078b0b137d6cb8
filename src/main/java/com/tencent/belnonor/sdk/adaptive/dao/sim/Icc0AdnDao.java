/*
 * Supplies the second-SIM cursor from the icc0 adn provider path. Projection and sort type go
 * unused, selection lands where query takes its sort order, and every column and row is requested.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Icc0AdnDao extends UtilsDao {
    public Icc0AdnDao(Context context) {
        super(context);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        return contentResolver.query(Uri.parse("content://icc0/adn"), null, null, null, selection);
    }
}
