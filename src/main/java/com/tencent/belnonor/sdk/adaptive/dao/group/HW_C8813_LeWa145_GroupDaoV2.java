/*
 * Adapts one device profile. Groups are picked by a read-only flag instead of by account, one
 * title is blanked, and the values passed to fillAccount get a fixed account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8813_LeWa145_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_C8813_LeWa145_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Keeps ids of groups that are not deleted and whose GROUP_IS_READ_ONLY is not 1. A row
        // with a null flag fails the <> test and is left out.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID,}, ContactsContract.Groups.DELETED + "=0 AND  "
                        + ContactsContract.Groups.GROUP_IS_READ_ONLY + " <> 1",
                null, null);
    }

    @Override
    protected final String normalizeTitle(String title) {
        if ("所有联系人".equals(title)) {
            return null;
        }
        return title;
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        // Writes a fixed account name and type into the given values. put replaces any earlier
        // entries for those keys.
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
    }
}
