/*
 * Adapts the shared contact-group DAO so that each new group uses the phone-local account string
 * as both account name and type. It is also marked visible with the string "1".
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_M190S_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_M190S_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }
}
