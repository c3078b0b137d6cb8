/*
 * Fills a group row's account columns from the inherited account info. When that info is absent or
 * incomplete, a fixed local account pair is written instead.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Lenovo_S899t_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Lenovo_S899t_GroupDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected final void fillAccount(ContentValues value) {
        // Key and value must both be non-null and non-empty; a missing or empty part sends the row
        // to the fallback branch.
        if (accountInfo != null 
                && accountInfo.key != null
                && accountInfo.key.length() > 0
                && accountInfo.value != null 
                && accountInfo.value.length() > 0) {
            value.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
        }else{
            // Fixed pair used for every row that lacks usable account info.
            value.put(ContactsContract.Groups.ACCOUNT_NAME, "contacts.account.name.local");
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, "contacts.account.type.local");
        }
    }
}
