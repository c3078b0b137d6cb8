package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class HW_T9200_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_T9200_ContactDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Only the default operations are appended. Title and photo positions pass through unchanged.
	 */
	@Override
	protected void appendOperations(ArrayList<ContentProviderOperation> operations, int titlePos, int photoPos) {
        appendDefaultOperations(operations, titlePos, photoPos);
    }
	
	/**
	 * The group name must match exactly.
	 */
	@Override
	protected int getAllContactsTitle() {
		return contactHelper.getGroupIdByName("所有联系人");
	}
}
