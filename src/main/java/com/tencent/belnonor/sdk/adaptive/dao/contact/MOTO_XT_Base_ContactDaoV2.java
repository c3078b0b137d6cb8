/*
 * Keeps writes and reads in one account. insertBatchIdsDefault adds the 'phone-contacts' name and
 * its type to each new raw contact, and getSelection filters on that same name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_XT_Base_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_XT_Base_ContactDaoV2(Context context)
    {
        super(context);
    }

    /**
     * Reads back only the same 'phone-contacts' account that insertBatchIdsDefault writes.
     */
    @Override
    protected final String getSelection()
    {
        return "deleted = 0 AND account_name ='phone-contacts'";
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        // Because getSelection matches only this account_name, renaming it here alone would keep
        // newly inserted contacts out of later reads.
        return builder.withValue("account_name", "phone-contacts").withValue("account_type", "com.contacts.phone");
    }
}
