/*
 * Filters group queries for one device profile by account type. Each query excludes deleted groups
 * and the two SIM account types named in its selection, and normalizeTitle blanks one title. The
 * three queries repeat one selection, so a change to it must be made in all three.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * G6_C00
 */
public class HW_G6_C00_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_G6_C00_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Groups with no account type are dropped here, since SQL does not treat a NULL compared
        // with <> as true.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups._ID},
            ContactsContract.Groups.DELETED + " = 0 AND " + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim' AND "
            + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'", null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // The projection adds title, account name and account type; the selection matches the id
        // query.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND " + ContactsContract.Groups
                .ACCOUNT_TYPE + " <> 'com.android.huawei.sim' AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'", null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Id and title only, under the same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.Groups
            .DELETED + " = 0 AND "
            + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim' AND "
            + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'", null, null);
    }

    @Override
    protected final String normalizeTitle(String title) {
        // Returns null for "所有联系人" and the input unchanged otherwise.
        if ("所有联系人".equals(title)) {
            return null;
        }
        return title;
    }
}
