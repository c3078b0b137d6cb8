/*
 * Fills group account columns for the shared contact-group DAO. It prefers the inherited account
 * info and falls back to the phone-local account string. Both paths mark the group visible with
 * the string "1".
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_S5670_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_S5670_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        // Key and value must both be non-null and non-empty to be used as account name and type.
        // If either falls short, for example a key that is set with an empty value, both columns
        // take the phone-local string instead, so this method never writes only one of them.
        if (accountInfo != null && accountInfo.key != null
            && accountInfo.key.length() > 0
            && accountInfo.value != null
            && accountInfo.value.length() > 0) {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
            values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
        } else {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
            values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
        }
    }
}
