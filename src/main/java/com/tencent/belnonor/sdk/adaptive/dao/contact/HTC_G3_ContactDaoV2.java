/*
 * Builds on the SIM base DAO: inserts carry a fixed account, and the selection leaves out deleted
 * rows and rows under the HTC or SIM account names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class HTC_G3_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public HTC_G3_ContactDaoV2(Context context) {
        super(context);
            }
    
    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Sets account name pcsc and type com.htc.android.pcsc on each insert builder and returns
        // that same builder.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
    
    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name <> 'HTC' AND account_name <> 'SIM'";
    }
    
}
