/*
 * Always writes group rows under a fixed unconnected account with the sync and dirty flags
 * cleared, regardless of any supplied account. It lists all undeleted groups by id and title.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class BlurUnconnectedGroupDao extends SYSContactGroupDaoV2 {

    public BlurUnconnectedGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // accountInfo is never read here, so every inserted group lands in this account.
        cv.put("account_name", "Contacts");
        cv.put("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
        cv.put("should_sync", Integer.valueOf(0));
        cv.put("dirty", Integer.valueOf(0));
    }

    @Override
    protected Cursor queryGroupCursor()
    {
        // There is no account filter, so groups of every account are listed.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {"_id", "title"}, "deleted=?", new String[] {
            "0"
        }, null);
    }
}
