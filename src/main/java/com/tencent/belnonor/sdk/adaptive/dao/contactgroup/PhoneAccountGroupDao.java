/*
 * Fills the account columns of a group from the inherited accountInfo pair when both parts are
 * non-empty, otherwise from a fixed phone account, and always marks the group visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class PhoneAccountGroupDao extends SYSContactGroupDaoV2 {
    public PhoneAccountGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        // Key and value must both be non-null and non-empty; if either is missing, the fixed pair
        // is used for both columns.
        if(accountInfo!=null&& accountInfo.key!=null&& accountInfo.key.length()>0
                && accountInfo.value!=null && accountInfo.value.length()>0)
        {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
        }
        else {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
        }
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
}
