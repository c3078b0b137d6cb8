/*
 * Supplies the three group queries for one device profile. Each keeps undeleted groups whose
 * account type is null or is neither of two SIM account types. Only the projection differs: ids
 * alone, ids with title, or ids with title and account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 支持华为 G750-T01
 */
public class HW_G750_T01_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_G750_T01_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // The is-null branch matters. Without it, groups lacking an account type would fail both
        // <> tests and be dropped, because SQL treats NULL comparisons as unknown.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
            new String[]{ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED
                + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.sim'" + " AND "
                + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.secondsim'" + "))",
            null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Adds ACCOUNT_NAME and ACCOUNT_TYPE so each row carries its account. The selection is
        // identical to the id query.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
            new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
            ContactsContract.Groups.DELETED + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.sim'" + " AND "
                + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.secondsim'" + "))",
            null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Id and title with the same filter. The extra spaces in the selection are ignored by SQL.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
            new String[]{
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE
            },
            ContactsContract.Groups.DELETED + " = 0 AND "
                + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or " + "( "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim' AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'" + "))",
            null, null);
    }
}
