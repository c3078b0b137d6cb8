/*
 * Overrides the intent used to open the system contacts screen with a new intent whose only
 * setting is the contacts list-contacts action.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 
 * DEC SX30适配
 *
 */
public class DEC_SX30_UtilsDaoV2 extends UtilsDao {
	
	public DEC_SX30_UtilsDaoV2(Context context) {
		super(context);
	}

	@Override
	public Intent getOpenSysContactIntent() {
		Intent intent = new Intent();
		intent.setAction("com.android.contacts.action.LIST_CONTACTS");
		return intent;
	}

}
