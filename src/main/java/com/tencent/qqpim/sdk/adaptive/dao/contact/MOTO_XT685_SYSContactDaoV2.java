/*
 * Treats as phone contacts the rows that are not deleted and whose account is null or is neither
 * 'sim1-contacts' nor 'sim2-contacts'. Inserted rows get the 'phone-contacts' account.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class MOTO_XT685_SYSContactDaoV2 extends SIM_Base_ContactDaoV2 {
	
	public MOTO_XT685_SYSContactDaoV2(Context c) {
        super(c);
    }
	
	@Override
	protected String getAccountSelection() {
		// The explicit null test keeps rows that have no account. Without it, SQL's NULL
		// comparison would drop them.
		return "deleted = 0 and (account_name is null or (account_name<>'sim1-contacts' and account_name<>'sim2-contacts'))";
	}
	@Override
	protected ContentProviderOperation.Builder applyAccount(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME, "phone-contacts")
		                .withValue(RawContacts.ACCOUNT_TYPE, "com.contacts.phone");
	}
}
