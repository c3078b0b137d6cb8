/*
 * Points both SIM cursors at the iccmsim provider, the primary one at adn and the second one at
 * adn_sub2. Each query requests all columns and rows, and selection is passed as the sort order.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class PageInfo extends UtilsDao {
    public PageInfo(Context context) {
        super(context);
    }

    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String selection) {
        return contentResolver.query(Uri.parse("content://iccmsim/adn/"), null, null, null, selection);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        return contentResolver.query(Uri.parse("content://iccmsim/adn_sub2/"), null, null, null, selection);
    }
}
