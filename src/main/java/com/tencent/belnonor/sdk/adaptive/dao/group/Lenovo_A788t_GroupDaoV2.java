/*
 * Fills a group row's account columns from the inherited account info. When that info names the
 * calendar account type, a local phone account is written in its place.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/*
 * A788t
 * */
public class Lenovo_A788t_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public Lenovo_A788t_GroupDaoV2(Context context) {
        super(context);
    }
    @Override
    protected final void fillAccount(ContentValues values) {
        // Key and value must both be non-null and non-empty; otherwise no account column is put at
        // all.
        if (accountInfo != null && accountInfo.key != null
                && accountInfo.key.length() > 0
                && accountInfo.value != null
                && accountInfo.value.length() > 0) {
            // Example: value "com.android.calendar.AccountType" writes "Phone"/"Local Phone
            // Account"; any other type is copied together with its key as given.
            if (!accountInfo.value.equals("com.android.calendar.AccountType")) {
                values.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
                values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
            }else{
                values.put(ContactsContract.Groups.ACCOUNT_NAME, "Phone");
                values.put(ContactsContract.Groups.ACCOUNT_TYPE, "Local Phone Account");
            }
        }
          
    }
}
