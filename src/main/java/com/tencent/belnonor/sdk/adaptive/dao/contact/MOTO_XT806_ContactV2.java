/*
 * Writes new raw contacts into the 'local-contacts' account. Reads return non-deleted rows outside
 * the 'g-contacts' and 'c-contacts' accounts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_XT806_ContactV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT806_ContactV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        // The explicit null test keeps rows with no account_name. The <> comparisons alone would
        // drop them, because comparing NULL gives NULL.
        return "deleted = 0 AND (account_name is null or (account_name <> 'g-contacts' AND account_name <> 'c-contacts'))";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        return builder.withValue("account_name", "local-contacts").withValue("account_type", "com.local.contacts");
    }
}
