/*
 * Subclass of SYSContactDaoV2 whose only override puts null account columns on each operation
 * builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class MI_ONE_Plus_ContactDaoV2 extends SYSContactDaoV2 {

    public MI_ONE_Plus_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Returns the chained builder directly, with ACCOUNT_NAME and ACCOUNT_TYPE both present as
     * explicit null values rather than left unset.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(
            ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, null).
                withValue(RawContacts.ACCOUNT_TYPE, null);
    }

}
