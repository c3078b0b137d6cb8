/*
 * Fills the account columns of new group values for the shared contact-group DAO from the
 * inherited account info, but only when that info is complete.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_I9000_Lidroid_282_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I9000_Lidroid_282_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        // Both key and value must be non-null and non-empty; they then become the account name and
        // type, and no visible flag is set. Otherwise, for example with a null accountInfo or an
        // empty value, only GROUP_VISIBLE=1 is written and the account columns stay unset.
        if (accountInfo != null && accountInfo.key != null
            && accountInfo.key.length() > 0
            && accountInfo.value != null
            && accountInfo.value.length() > 0) {
            values.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
        } else {
            values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        }
    }
}
