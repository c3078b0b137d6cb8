/*
 * Marks written groups as visible and sends group writes to a groups URI flagged as coming from a
 * sync adapter. All three group queries skip deleted groups and groups of one excluded account
 * type, and the shared filter keeps groups that have no account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class QihooExcludedGroupDao extends SYSContactGroupDaoV2 {

    public QihooExcludedGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // Only group_visible is written; no account columns are set here.
        cv.put("group_visible", new String("1"));
    }

    @Override
    protected Cursor queryGroupCursor()
    {
        // The is-null test keeps groups without an account type, which a bare <> comparison would
        // drop because NULL never compares as unequal.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id", "title"}, "deleted = 0 AND  (account_type is null or  account_type <> 'com.qihoo.card.contacts')", null, null);
    }

    @Override
    protected Uri getGroupUri()
    {
        // Appends the standard ContactsContract caller_is_syncadapter=true query parameter to the
        // groups URI.
        return Uri.parse((new StringBuilder()).append(ContactsContract.Groups.CONTENT_URI).append("?caller_is_syncadapter=true").toString());
    }

    @Override
    protected Cursor queryGroupIdCursor()
    {
        // Same filter as queryGroupCursor, returning ids only.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id"}, "deleted = 0 AND  (account_type is null or  account_type <> 'com.qihoo.card.contacts')", null, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount()
    {
        // Same filter, with the account columns included.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id", "title", "account_name", "account_type"}, "deleted = 0 AND  (account_type is null or  account_type <> 'com.qihoo.card.contacts')", null, null);
    }
}
