/*
 * Writes new raw contacts into the "vnd.sec.contact.phone" account and restricts reads to
 * undeleted rows whose account name is null or not "vnd.sec.contact.sim".
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_I897_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public SumSung_I897_ContactDaoV2(Context context) {
		super(context);
	}
	@Override
	protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
		return builder.withValue(RawContacts.ACCOUNT_NAME,
				"vnd.sec.contact.phone").withValue(RawContacts.ACCOUNT_TYPE,
				"vnd.sec.contact.phone");
	}
	@Override
	protected String getSelection() {
		// The parentheses around the OR keep DELETED = 0 applied to both branches; without them,
		// deleted rows with a null account name would match.
		return RawContacts.DELETED + " = 0 and (" + RawContacts.ACCOUNT_NAME
				+ " is null or " + RawContacts.ACCOUNT_NAME
				+ "<>'vnd.sec.contact.sim')";
	}

}
