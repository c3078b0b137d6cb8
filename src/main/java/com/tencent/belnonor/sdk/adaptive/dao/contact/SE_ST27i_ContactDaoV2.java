/*
 * Supplies the ST27i selection to the SIM_Base_ContactDaoV2 queries and keeps the inherited insert
 * behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.provider.ContactsContract;

/**
 * SONY XPERIA U(ST27i)
 */
public class SE_ST27i_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SE_ST27i_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * A row with a null account passes whatever its dirty flag. A named row needs a name other
     * than 'SIM contacts' and a non-zero dirty flag, so a clean 'Phone contacts' row is skipped.
     */
    private static final String SE_ST27i_PHONE_SELECTION = "deleted = 0"
            + " and (" + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or "
            + "(" + ContactsContract.RawContacts.ACCOUNT_NAME + " <> 'SIM contacts' and " + ContactsContract.RawContacts.DIRTY + " <> 0))";
    @Override
    protected final String getSelection() {
        return SE_ST27i_PHONE_SELECTION;
    }
}
