package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MI_NOTE_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public MI_NOTE_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void putAccountValues(ContentValues values) {
        // Writes nothing unless an account with a non-empty name and type is set; the values then
        // carry no account columns.
        if (accountInfo != null && accountInfo.accountName != null && accountInfo.accountName.length() > 0 && accountInfo.accountType != null && accountInfo.accountType.length() > 0) {
        	// Groups of this one account type are stored under the local default account and
        	// hidden. RawContacts and Groups account constants name the same columns.
        	if (accountInfo.accountType.equals("miui.yellowpage")) {
        		values.put(RawContacts.ACCOUNT_NAME, "default");
        		values.put(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        		values.put(Groups.GROUP_VISIBLE, 0);
        	} else {
                values.put(Groups.ACCOUNT_NAME, accountInfo.accountName);
                values.put(Groups.ACCOUNT_TYPE, accountInfo.accountType);
        	}
        }
    }
}
