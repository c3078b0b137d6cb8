/*
 * Overrides the three group queries for one device profile with a single selection: undeleted
 * groups whose account name is not 'SIM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class HW_H60_L01_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_H60_L01_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // There is no is-null branch, so groups with a null account name are excluded too, as SQL
        // does not count NULL <> 'SIM' as true.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND "
            + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'", null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Adds title and account columns to the same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND " +  ContactsContract.Groups
                        .ACCOUNT_NAME + " <> 'SIM'",
                null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Id and title, same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.Groups
            .DELETED + " = 0 AND "
                + ContactsContract.Groups.ACCOUNT_NAME + " <> 'SIM'", null, null);
    }

}
