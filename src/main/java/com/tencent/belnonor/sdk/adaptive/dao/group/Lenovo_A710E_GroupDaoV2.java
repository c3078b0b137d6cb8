/*
 * Tags every group row passed to the fillAccount hook with the fixed account name "Phone" and
 * account type "longcheer", without reading the inherited account info.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/*
 * A710E
 * */
public class Lenovo_A710E_GroupDaoV2 extends SYSContactGroupDaoV2 {
    public Lenovo_A710E_GroupDaoV2(Context context) {
        super(context);
    }
    @Override
    protected final void fillAccount(ContentValues values) {
        // Both values are constants, so every call writes the same account pair.
        values.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "longcheer");
    }
}
