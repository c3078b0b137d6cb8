/*
 * Adapts the shared contact-group DAO so that new group values carry only the visible flag, as the
 * string "1", with no account columns set here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_I5508_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I5508_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }
}
