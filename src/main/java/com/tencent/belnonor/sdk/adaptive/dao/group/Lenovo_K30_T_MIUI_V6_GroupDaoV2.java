/*
 * Assigns group rows to a fixed default contacts account, name "default" and type
 * "com.android.contacts.default", and stores them with GROUP_VISIBLE 0. The inherited account info
 * is not read.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * Lenovo K30 T
 */
public class Lenovo_K30_T_MIUI_V6_GroupDaoV2 extends SYSContactGroupDaoV2 {
    public Lenovo_K30_T_MIUI_V6_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues values) {
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "default");        
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.android.contacts.default");
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
    }
}
