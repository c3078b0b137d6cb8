package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

/**
 * ST25I 定制ROM上的联系人Dao
 */
public class SE_ST25i_RomAnZhi_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SE_ST25i_RomAnZhi_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Undeleted, dirty raw contacts in the phone account or with no account. Keep the quoted name
     * equal to the one insertBatchIdsDefault writes, or new contacts drop out of reads.
     */
    private static final String SE_ST25i_PHONE_SELECTION = "deleted = 0"
            + " AND "
            // 脏数据
            + ContactsContract.RawContacts.DIRTY + " <>0"
            + " AND "
            + "(" + ContactsContract.RawContacts.ACCOUNT_NAME + " is null"
            + " or (" + ContactsContract.RawContacts.ACCOUNT_NAME + " = '" + "Phone contacts" + "')" + ")";
    
    @Override
    protected final String getSelection() {
        return SE_ST25i_PHONE_SELECTION;
    }


    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }
    
}
