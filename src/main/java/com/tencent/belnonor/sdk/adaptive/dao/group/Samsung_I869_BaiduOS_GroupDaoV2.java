/*
 * Adapts the shared contact-group DAO so that new group values use a default account name and type
 * and are marked hidden.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class Samsung_I869_BaiduOS_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Samsung_I869_BaiduOS_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        // Unlike the sibling adapters, this puts 0, so groups created through it are not marked
        // visible.
        values.put(Groups.GROUP_VISIBLE, 0);
        values.put(Groups.ACCOUNT_NAME, "default");
        values.put(Groups.ACCOUNT_TYPE, "com.android.contacts.default");
    }
}
