/*
 * Call log DAO that, while an insert operation is being built, adds a contactid value found by
 * phone number. It also maps call types to direction labels the same way as the other call log
 * DAOs in this package.
 */
package com.tencent.belnonor.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.CallLog;

import app.transfer.PhoneContactLookup;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardLine;

public class ContactCallLogDao extends SYSCallLogDaoV2 {

	public ContactCallLogDao(Context context) {
		super(context);
	}

	private static final int MISS_TYPE = 5;

	@Override
	protected void addRawContactID(Context context, String pimId, String normalPhone, ContentProviderOperation.Builder builder) {
		PhoneContactLookup provider = (PhoneContactLookup) SYSContactDao.getIDao(context);
		if (provider != null) {
			String rawID = provider.lookupFirstContactIDByPhone(normalPhone);
			if (rawID != null && rawID.length() > 0) {
				builder.withValue("contactid", rawID);
			}
		}
	}

	@Override
	protected void getCallLogType(int type, VCardLine value, CallLogEntity de) {
		String typeStr = "";
		if (value == null || de == null)
			return;
		switch (type) {
		case MISS_TYPE: {
			typeStr = "MISS";
			break;
		}
		case CallLog.Calls.INCOMING_TYPE: {
			typeStr = "INCOMING";
			break;
		}
		case CallLog.Calls.OUTGOING_TYPE: {
			typeStr = "OUTGOING";
			break;
		}
		case CallLog.Calls.MISSED_TYPE: {
			typeStr = "MISS";
			break;
		}
		default:
			return;
		}
		value.appendPart(2, typeStr);
		de.setContact(value);
	}

}
