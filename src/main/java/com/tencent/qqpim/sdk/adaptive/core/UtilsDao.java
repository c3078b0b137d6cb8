/*
 * Supplies pass-through behaviour for the utility interface. The normalizers return their input
 * unchanged, filtering is off and no row is skipped, and the column names are fixed. Queries go
 * straight to the ContentResolver with no projection or selection. Subclasses can override single
 * methods and can use the protected context.
 */
package com.tencent.qqpim.sdk.adaptive.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 工具方法Dao的默认实现
 *
 */
public class UtilsDao implements IUtilsDao {
    /**
     * 上下文
     */
    protected final Context context;

    public UtilsDao(Context _context) {
        context = _context;
    }


    @Override
    public String normalizeName(String name) {
        return name;
    }

    @Override
    public String getCursorString(Cursor cursor, int i, ContentResolver contentResolver, int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public boolean shouldSkip(Cursor cursor) {
        return false;
    }

    @Override
    public String normalizePhone(String phone) {
        return phone;
    }

    @Override
    public String normalizeValue(String value) {
        return value;
    }

    @Override
    public String getNameColumn() {
        return "name";
    }

    @Override
    public String getPhoneColumn() {
        return "phone";
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    @Override
    public Cursor queryByUri(ContentResolver contentResolver, String[] uri, int index, String order) {
        // index must lie within uri, otherwise ArrayIndexOutOfBoundsException is thrown; the null
        // projection requests all columns.
        return contentResolver.query(Uri.parse(uri[index]), null, null, null, order);
    }

    @Override
    public Cursor querySimContacts(ContentResolver contentResolver, String order) {
        // The fixed URI is queried with all columns and no selection.
        return contentResolver.query(Uri.parse("content://icc/adn"), null, null, null, order);
    }


}
