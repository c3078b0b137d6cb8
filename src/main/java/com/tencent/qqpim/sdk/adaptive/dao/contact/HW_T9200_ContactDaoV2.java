package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class HW_T9200_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_T9200_ContactDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Only the default group membership is appended. The flag and raw contact index pass through unchanged.
	 */
	@Override
	protected void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> operations, int hasDefaultGroup, int rawContactIndex) {
        handleOperationsFromCategory(operations, hasDefaultGroup, rawContactIndex);
    }
	
	/**
	 * The group name must match exactly.
	 */
	@Override
	protected int getDefaultGroupId() {
		return getGroupId("所有联系人");
	}
}
