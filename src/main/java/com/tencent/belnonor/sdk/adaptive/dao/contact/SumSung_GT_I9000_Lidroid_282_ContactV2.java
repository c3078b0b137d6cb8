/*
 * Narrows SIM_Base_ContactDaoV2 with a default filter that drops rows under the
 * "vnd.sec.contact.sim" account and assigns a fixed account to inserted raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 *  三星 GT-I9000 Lidroid 2.8.2
 */
public class SumSung_GT_I9000_Lidroid_282_ContactV2 extends
		SIM_Base_ContactDaoV2 {

	public SumSung_GT_I9000_Lidroid_282_ContactV2(Context context) {
		super(context);
	}

	/**
	 * The "is null" branch keeps account-less rows, because in SQL a <> test on a null name yields
	 * null and would drop them.
	 */
	@Override
	protected String getQueryFilterStringDefault() {
		return "deleted = 0 AND (account_name is null or (account_name <> 'vnd.sec.contact.sim'))";

	}
	
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
	    builder.withValue(RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        return builder;
	}
	

}
