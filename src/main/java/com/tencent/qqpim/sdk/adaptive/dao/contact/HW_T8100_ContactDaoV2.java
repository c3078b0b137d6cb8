/*
 * Narrows the parent's raw-contact selection to undeleted rows whose is_sim_contact is not 1; a
 * null is_sim_contact also fails that test.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Base_ContactDaoV2;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

public class HW_T8100_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

	public HW_T8100_ContactDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return RawContacts.DELETED + " = 0 AND is_sim_contact <>1";
	}

}
