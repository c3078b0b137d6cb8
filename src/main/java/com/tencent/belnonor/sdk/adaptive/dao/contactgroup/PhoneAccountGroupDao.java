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
        if(accountInfo!=null&& accountInfo.accountName!=null&& accountInfo.accountName.length()>0
                && accountInfo.accountType!=null && accountInfo.accountType.length()>0)
        {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.accountName);
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.accountType);
        }
        else {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
        }
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
}
