package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class MOTO_XT536_ContactDaoV2 extends SIM_Base_ContactDaoV2 {
	
	public MOTO_XT536_ContactDaoV2(Context c) {
        super(c);
    }
	
	/**
	 * Inserted contacts get no account, so getSelection below has to accept a null
	 * account_name or they would drop out of the queries.
	 */
	@Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null);
    }
	
	@Override
	protected String getSelection() {
		return  "deleted = " + 0 + " AND " + "(" + RawContacts.ACCOUNT_NAME + " is null or (" + RawContacts.ACCOUNT_NAME + " <> 'g-contacts' AND " + RawContacts.ACCOUNT_NAME + " <> 'c-contacts'))";
	}
}
