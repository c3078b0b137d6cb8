/*
 * Writes new raw contacts into the 'local-contacts' account. Reads return non-deleted rows outside
 * the 'card-contacts' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_XT883_SYSContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT883_SYSContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        return builder.withValue("account_name", "local-contacts").withValue("account_type", "com.local.contacts");
    }

    @Override
    protected final String getSelection()
    {
        // account_name <> fails for NULL, so rows without an account are not read. The
        // 'local-contacts' rows this class writes are still read.
        return "deleted = 0 AND  account_name <> 'card-contacts' ";
    }
}
