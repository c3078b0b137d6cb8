/*
 * Tunes group queries for one device profile. The three cursor hooks share one filter, and
 * normalizeTitle drops one title. Each query keeps groups not marked deleted whose account name is
 * null or is neither 'SIM' nor 'UIM', so groups held under those two account names are excluded.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_C8813_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_C8813_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Only _ID is fetched. The explicit is-null branch keeps groups with no account name; a
        // bare <> test would drop them, because SQL does not treat a comparison with NULL as true.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
            new String[] {ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED
                + " = 0 AND (" + ContactsContract.Groups.ACCOUNT_NAME + " is null or ("
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'" + " AND "
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'UIM'" + "))", null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Uses the same filter as the id query and adds TITLE, so names are read alongside ids.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.
                                                                                            Groups
                                                                                            .DELETED
                + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_NAME + " is null or ("
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'" + " AND "
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'UIM'" + "))", null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Adds ACCOUNT_NAME and ACCOUNT_TYPE to the projection. The filter matches the other two
        // queries, and the trailing space in the selection has no effect.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE}, ContactsContract.Groups.DELETED
                + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_NAME + " is null or ("
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'" + " AND "
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'UIM'" + ")) ", null, null);
    }

    @Override
    protected final String normalizeTitle(String title) {
        // Maps "所有联系人" to null and returns any other title, including null, unchanged. equals is
        // called on the literal, so a null title cannot throw.
        if ("所有联系人".equals(title)) {
            return null;
        }
        return title;
    }

}
