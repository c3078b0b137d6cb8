package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Lenovo_S899t_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Lenovo_S899t_GroupDaoV2(Context context) {
        super(context);
    }
    
    /**
     * When the default account is missing or has an empty name or type, the local contacts account
     * is used instead. An account is therefore always set.
     */
    @Override
    protected final void put_system_account(ContentValues value) {
        if (defaultAccount != null 
                && defaultAccount.accountName != null
                && defaultAccount.accountName.length() > 0
                && defaultAccount.accountType != null 
                && defaultAccount.accountType.length() > 0) {
            value.put(ContactsContract.Groups.ACCOUNT_NAME, defaultAccount.accountName);
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, defaultAccount.accountType);
        }else{
            value.put(ContactsContract.Groups.ACCOUNT_NAME, "contacts.account.name.local");
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, "contacts.account.type.local");
        }
    }
}
