/*
 * Writes new raw contacts into the 'local-contacts' account. Reads return only non-deleted rows
 * marked dirty = 1 outside the 'card-contacts' account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_XT889_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT889_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final String getSelection()
    {
        // Rows with dirty 0 are left out, and so are rows with a null account_name, since one of
        // the checks fails for each.
        return "(dirty = 1 AND deleted = 0) AND  account_name <> 'card-contacts' ";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        return builder.withValue("account_name", "local-contacts").withValue("account_type", "com.local.contacts");
    }
}
