/*
 * Group DAO variant that overrides how the account is written into new group values. It reads the
 * inherited accountInfo, where key holds the account name and value holds the account type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MI_2013023_MIUI6_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public MI_2013023_MIUI6_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues values) {
        // If any of accountInfo, its key or its value is null or empty, values is left unchanged
        // and no account columns are written.
        if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
        	// An account type of "miui.yellowpage" is swapped for the fixed default account, and
        	// the group is stored with GROUP_VISIBLE 0, so it is hidden.
        	if (accountInfo.value.equals("miui.yellowpage")) {
        		values.put(RawContacts.ACCOUNT_NAME, "default");
        		values.put(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
        		values.put(Groups.GROUP_VISIBLE, 0);
        	} else {
                values.put(Groups.ACCOUNT_NAME, accountInfo.key);
                values.put(Groups.ACCOUNT_TYPE, accountInfo.value);
        	}
        }
    }
}
