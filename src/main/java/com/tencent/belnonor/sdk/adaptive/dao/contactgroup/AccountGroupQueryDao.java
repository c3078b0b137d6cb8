/*
 * Adapts the base contact-group DAO so that the group rows it writes carry the supplied account
 * and a visible flag. Its three group queries skip deleted groups and groups of the SIM account
 * type, and each one selects only the columns its caller reads.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class AccountGroupQueryDao extends SYSContactGroupDaoV2 {

    public AccountGroupQueryDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // Account columns are written only when both the name (key) and the type (value) are
        // non-empty; otherwise this method adds no account columns to the row.
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            cv.put("account_name", accountInfo.key);
            cv.put("account_type", accountInfo.value);
        }
        // Set on every call, even without account info, and stored as the string "1".
        cv.put("group_visible", "1");
    }

    @Override
    protected Cursor queryGroupCursor()
    {
        // The deleted=0 test keeps only live groups. The SQL <> test also drops rows whose
        // account_type is NULL, because a comparison with NULL is never true.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id", "title"}, "deleted=? AND account_type <> ?", new String[] {
            "0", "USIM Account"
        }, null);
    }

    @Override
    protected Cursor queryGroupIdCursor()
    {
        // Same filter as queryGroupCursor, but it returns only the row id for callers that need
        // ids alone.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            "_id"
        }, "deleted=? AND account_type <> ?", new String[] {
            "0", "USIM Account"
        }, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount()
    {
        // Same filter again, with the account columns added so callers can tell which account owns
        // each group.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
            "_id", "title", "account_name", "account_type"
        }, "deleted=? AND account_type <> ?", new String[] {
            "0", "USIM Account"
        }, null);
    }
}
