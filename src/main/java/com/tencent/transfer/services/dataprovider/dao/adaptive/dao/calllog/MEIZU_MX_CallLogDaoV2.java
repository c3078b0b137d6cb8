/*
 * Links call-log entries to contacts on MEIZU MX devices by looking up each entry's phone number
 * among contacts.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.transfer.services.dataprovider.dao.callLog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

import app.transfer.PhoneContactLookup;

/**
 * MEIZU MX callLog dao.
 *
 */
public class MEIZU_MX_CallLogDaoV2 extends SYSCallLogDaoV2 {
	public MEIZU_MX_CallLogDaoV2(Context context) {
		super(context);
	}
	
	/**
	 * Unlike the passed rawContactsID, the column written is always "contactsid". Nothing is added
	 * when no DAO is returned or the id is null or empty.
	 */
	@Override
	protected void addRawContactID(Context activity, String rawContactsID, String normalNumSrc, ContentProviderOperation.Builder builder) {
		PhoneContactLookup dao = (PhoneContactLookup) SYSContactDao.getIDao(activity);
		if (dao != null) {
			String contactID = dao.lookupFirstContactIDByPhone(normalNumSrc);
			if (contactID != null && contactID.length() > 0) {
				builder.withValue("contactsid", contactID);
			} 
		} 
	}
}
