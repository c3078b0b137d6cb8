/*
 * Treats a cursor row as dropped only when its integer type column holds 2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ActivityItem extends UtilsDao {
    public ActivityItem(Context context) {
        super(context);
    }

    @Override
    public boolean isThisMessageDroped(Cursor cursor) {
        boolean recd = false;
        // A cursor without a type column gives -1 here, and such rows are kept (false) instead of
        // failing inside getInt.
        int index = cursor.getColumnIndex("type");
        if (index == -1) {
            return false;
        }
        int columnType = cursor.getInt(index);
        if (columnType == 2) {
            recd = true;
        }
        return recd;
    }
}
