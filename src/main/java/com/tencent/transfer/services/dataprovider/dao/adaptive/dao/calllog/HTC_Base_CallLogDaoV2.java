/*
 * Links call-log entries to contacts on HTC devices by looking up the entry's number among phone
 * contacts.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.transfer.services.dataprovider.dao.callLog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

import app.transfer.PhoneContactLookup;

/**
 * HTC callLog dao.
 *
 */
public class HTC_Base_CallLogDaoV2 extends SYSCallLogDaoV2 {
	public HTC_Base_CallLogDaoV2(Context context2) {
		super(context2);
	}

	/**
	 * Writes the id under whatever column name the caller passes as rawContactsID. The builder is
	 * left unchanged when no DAO is returned or the lookup yields null or an empty id.
	 */
	@Override
	protected void addRawContactID(Context activity, String rawContactsID, String normalNumSrc, ContentProviderOperation.Builder builder) {
		PhoneContactLookup dao = (PhoneContactLookup) SYSContactDao.getIDao(activity);
		if (dao != null) {
			String contactID = dao.lookupFirstContactIDByPhone(normalNumSrc);
			if (contactID != null && contactID.length() > 0) {
				builder.withValue(rawContactsID, contactID);
			} 
		} 
	}
}
