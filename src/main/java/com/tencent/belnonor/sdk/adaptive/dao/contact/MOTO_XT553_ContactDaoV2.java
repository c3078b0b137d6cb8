/*
 * Writes new raw contacts into the 'phone-contacts' account. Reads return non-deleted rows outside
 * the 'g-contacts' and 'c-contacts' accounts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_XT553_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT553_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        // There is no null test, so rows whose account_name is NULL fail both <> comparisons and
        // are not returned.
        return "deleted = 0 AND account_name <>'g-contacts' AND account_name <>'c-contacts'";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        return builder.withValue("account_name", "phone-contacts").withValue("account_type", "com.contacts.phone");
    }
}
