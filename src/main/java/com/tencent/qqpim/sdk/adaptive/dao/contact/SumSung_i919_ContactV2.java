/*
 * Narrows the inherited selection to undeleted raw contacts whose account name is neither
 * "primary.sim.account_name" nor "primary.sim2.account_name". There is no null branch, so rows
 * with a null account name are not selected either.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class SumSung_i919_ContactV2 extends SIM_Base_ContactDaoV2 {

	public SumSung_i919_ContactV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND " + RawContacts.ACCOUNT_NAME + " <> 'primary.sim.account_name' AND "
				+ RawContacts.ACCOUNT_NAME + " <> 'primary.sim2.account_name' ";
	}

}
