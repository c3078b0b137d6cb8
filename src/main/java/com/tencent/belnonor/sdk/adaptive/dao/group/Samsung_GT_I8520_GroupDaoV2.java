/*
 * Adapts the shared contact-group DAO so that groups are read and written only under the
 * phone-local account. The group query is restricted to that account name. New group values carry
 * the same string as account name and type, plus a visible flag stored as the string "1".
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_GT_I8520_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_GT_I8520_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Two bound arguments filter the rows. "0" excludes rows still marked DELETED, and the
        // account string excludes groups of any other account. The projection returns the id,
        // title and account columns, and no sort order is given.
        return contentResolver.query(Groups.CONTENT_URI, 
                new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE},
                Groups.DELETED + " = ? " + " AND " + Groups.ACCOUNT_NAME + " = ? ",
                new String[]{"0", "vnd.sec.contact.phone"},
                null);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }
}
