/*
 * Adapts group reading for one device profile. The id and account queries bind their values as
 * selection arguments. The title query inlines them and also drops the "所有联系人" title in SQL, and
 * normalizeTitle drops it again for any titles that reach it.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 华为 P6-T00 联系人分组备份&amp;恢复
 */
public class HW_P6_T00_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_P6_T00_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Binds "0" and "SIM" to the two placeholders in order. Swapping the array would compare
        // DELETED with 'SIM'.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{
                        ContactsContract.Groups._ID
                }, ContactsContract.Groups.DELETED + "=? AND "
                        + ContactsContract.Groups.ACCOUNT_NAME + " <> ?", new String[]{
                        "0", "SIM"
                }, null);
    }

    @Override
    protected final String normalizeTitle(String title) {
        // A null title skips the check and is returned as null; "所有联系人" also becomes null.
        if (title != null) {
            if ("所有联系人".equals(title)) {
                return null;
            }
        }
        return title;
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same bound selection, also returning the title and account columns.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{
                        ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract
                        .Groups.ACCOUNT_NAME,
                        ContactsContract.Groups.ACCOUNT_TYPE
                }, ContactsContract.Groups.DELETED + "=? AND "
                        + ContactsContract.Groups.ACCOUNT_NAME + " <> ?", new String[]{
                        "0", "SIM"
                }, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Filters the title in SQL. Rows whose title or account name is NULL are also left out,
        // under SQL null rules.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{
                        ContactsContract.Groups._ID, ContactsContract.Groups.TITLE
                }, ContactsContract.Groups.DELETED + " = 0 AND ("
                        + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM' AND "
                        + ContactsContract.Groups.TITLE + " <> '所有联系人'" +
                        ")", null, null);
    }

}
