/*
 * Fills the account columns of a group row from the supplied account info, remapping one account
 * type to a fixed phone account name and type. When the account info is missing or empty, nothing
 * is written.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class AccountTypeFallbackGroupDao extends SYSContactGroupDaoV2 {

    public AccountTypeFallbackGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            // Example: key "x" with value "com.android.calendar.AccountType" stores name "Phone"
            // and type "Local Phone Account", and the key is ignored.
            if(accountInfo.value.equals("com.android.calendar.AccountType"))
            {
                cv.put("account_name", "Phone");
                cv.put("account_type", "Local Phone Account");
            } else
            {
                cv.put("account_name", accountInfo.key);
                cv.put("account_type", accountInfo.value);
            }
            return;
        }
    }
}
