/*
 * Adapts group queries for one device profile. The three queries skip deleted groups and the
 * 'com.android.sim' account type, keeping groups with no account type. fillAccount fills the given
 * values with a fixed account name, account type and visibility flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * 联系人分组备份恢复
 */
public class HW_GX1_GroupDaoV2 extends SYSContactGroupDaoV2 {
    public HW_GX1_GroupDaoV2( Context context ) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Ids of undeleted groups whose account type is null or is not the SIM type.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND "
        + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or "
                + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.sim')", null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Same selection, with the title and both account columns.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND "
                        + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or " + ContactsContract.Groups.ACCOUNT_TYPE
                        + " <> 'com.android.sim')", null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Id and title with the same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            ContactsContract.Groups._ID, ContactsContract.Groups.TITLE
         }, ContactsContract.Groups.DELETED + " = 0 AND "
                + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or " + ContactsContract.Groups.ACCOUNT_TYPE
        + " <> 'com.android.sim')", null, null);
    }


    @Override
    protected final void fillAccount( ContentValues values ){
        // Puts the account name, account type and GROUP_VISIBLE. The visible flag is written as
        // the string "1", and put replaces earlier values for these keys.
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.android.huawei.phone");
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }
  
}
