/*
 * Adjusts the parent DAO in two places. Batch adds are routed to addOneByOne. The count query
 * keeps only non-deleted raw contacts whose is_sim column is 0, and it falls back to the parent
 * query when that returns nothing.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

public class Sumsung_GT_I5508_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

    public Sumsung_GT_I5508_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected boolean AddOneByOneDefault(List<CalendarComponent> contentProviderOperationList,
                                         List<String> idList, int[] refid) {
        // All three arguments are passed through unchanged, so the result is exactly what
        // addOneByOne reports.
        return addOneByOne(contentProviderOperationList, idList, refid);
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cur = null;
        try {
            // is_sim is written as a literal column name with no bound arguments. If the query
            // throws, for example on a provider without that column, cur stays null and the parent
            // query runs.
            cur = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "deleted = 0"
                                    + " AND "
                                    + "is_sim"
                                    + " = 0",
                            null,
                            null);
        } catch (Throwable tr) {
            new StringBuilder("queryNumber Throwable ")
                    .append(tr.getMessage());
        }
        // Only a cursor with at least one row is returned, positioned on that row. Otherwise the
        // empty cursor is closed and replaced.
        if (cur != null && cur.moveToFirst()) {

        } else {
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberDefault();
        }
        return cur;
    }
}
