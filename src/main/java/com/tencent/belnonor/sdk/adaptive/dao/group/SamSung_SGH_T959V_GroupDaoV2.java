/*
 * Adapts the shared contact-group DAO so that each new group row uses the phone-local account
 * string for both account name and type and is marked visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SamSung_SGH_T959V_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public SamSung_SGH_T959V_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "vnd.sec.contact.phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        // Visibility is put as the Integer 1 here, whereas several sibling adapters put the string
        // "1".
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
    }
}
