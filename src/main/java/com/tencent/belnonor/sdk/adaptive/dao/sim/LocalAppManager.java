/*
 * Supplies the primary SIM cursor from the icc adn_all provider path. It requests every column and
 * row, and selection is passed as the query's sort order.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class LocalAppManager extends UtilsDao {
    public LocalAppManager(Context context) {
        super(context);
    }

    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String selection) {
        return contentResolver.query(Uri.parse("content://icc/adn/adn_all"), null, null, null, selection);
    }
}
