/*
 * Fills the account columns of written group rows from the supplied account, or with a fixed local
 * account name and type when none is given.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class LocalAccountFallbackGroupDao extends SYSContactGroupDaoV2 {

    public LocalAccountFallbackGroupDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        // The key supplies the account name and the value supplies the account type; both must be
        // non-empty.
        if(accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 &&
                accountInfo.value != null && accountInfo.value.length() > 0)
        {
            cv.put("account_name", accountInfo.key);
            cv.put("account_type", accountInfo.value);
        } else
        {
            // Fallback pair; neither branch sets a visibility flag.
            cv.put("account_name", "contacts.account.name.local");
            cv.put("account_type", "contacts.account.type.local");
        }
    }
}
