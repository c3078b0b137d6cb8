/*
 * Overrides two of the group queries for one device profile; the title-only query and title
 * handling are inherited from SYSContactGroupDaoV2. Both overrides keep groups not marked deleted
 * whose account type is null or is neither of two SIM account types.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_H30_U10_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_H30_U10_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Only _ID is projected. The is-null branch stops groups without an account type from
        // being dropped by the <> tests.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'"
                + " AND " + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same selection, also returning the title and account columns.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND ("
                        + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                        + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'"
                        + " AND " + ContactsContract.Groups.ACCOUNT_TYPE
                        + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }

}
