/*
 * Tags each builder passed to addAccountValues with one fixed phone account name and type, on top
 * of the behaviour inherited from Base_SIM_Index_ContactDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

public class MOTO_Base_Group_ContactDaoV2 extends Base_SIM_Index_ContactDaoV2
{

    public MOTO_Base_Group_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder addAccountValues(ContentProviderOperation.Builder builder)
    {
        return builder.withValue("account_name", "Phone").withValue("account_type", "com.verizon.phone");
    }
}
