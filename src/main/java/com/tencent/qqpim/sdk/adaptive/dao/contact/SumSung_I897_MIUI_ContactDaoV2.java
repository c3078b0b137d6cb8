/*
 * Overrides how account fields are set when writing raw contacts, clearing both account name and
 * type to null rather than naming an account. Everything else comes from the system contact DAO.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class SumSung_I897_MIUI_ContactDaoV2 extends SYSContactDaoV2 {
    public SumSung_I897_MIUI_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null);
    }


}
