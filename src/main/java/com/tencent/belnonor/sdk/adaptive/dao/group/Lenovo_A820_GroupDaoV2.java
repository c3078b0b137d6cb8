/*
 * Writes a fixed local account, "Phone" with type "Local Phone Account", into each group row and
 * stores the group as not visible.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/*
 * A820
 * */
public class Lenovo_A820_GroupDaoV2 extends SYSContactGroupDaoV2 {
    public Lenovo_A820_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
        // A GROUP_VISIBLE value of 0 stores the group as hidden.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
    }
}
