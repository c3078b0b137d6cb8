/*
 * Reads raw contacts through the SIM_Base_ContactDaoV2 queries, using a selection limited to
 * undeleted rows with no source id. It stamps inserted rows with the phone-local account.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

public class SE_ST25i_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SE_ST25i_ContactDaoV2(Context context) {
        super(context);
    }
    
    // 只取 sourceid 为空的联系人
    private static final String SE_ST25i_PHONE_SELECTION = "deleted = 0"
            + " AND  "
            + ContactsContract.RawContacts.SOURCE_ID + " is null";
    
    /**
     * The inherited listing wraps this text in parentheses before appending the filter string,
     * while the delete-all listing uses it bare.
     */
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
