/*
 * Supplies a fixed phone account name and type through fillAccount and maps '所有联系人' to null in
 * normalizeTitle. It narrows only the id query, leaving the title and account queries to the base
 * DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocalPhoneAccountGroupDao extends SYSContactGroupDaoV2 {

    public LocalPhoneAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        return ("所有联系人".equals(title)) ? null : title;
    }

    @Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id"},
                "deleted=0 AND  group_is_read_only <> 1",
                null, null);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
    }

}
