/*
 * Adapts the shared contact-group DAO so that this override writes only the visible flag, as the
 * string "1", into new group values and sets no account columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class SamSung_GT_S5660_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public SamSung_GT_S5660_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
    }
}
