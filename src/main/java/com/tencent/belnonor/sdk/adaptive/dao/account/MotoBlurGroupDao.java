/*
 * Adapts restore to Motorola Blur contacts that have groups. New raw contacts go into the Blur
 * unconnected account with sync1 0 and sync3 "blur", and birthdays are stored as millisecond text.
 * AllBlurContacts is the default group. isHasDefaultGroup sets the shared hasDefaultGroup flag
 * when it sees either default group name, and the default-group case is handed to category
 * handling.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 摩托罗拉Motoblur
 */
public class MotoBlurGroupDao  extends SYSContactDaoV2  {
    private static final String TAG = "MOTO_ME_base_ContactDaoV2";

    public MotoBlurGroupDao(Context context) {
        super(context);
    }
    @Override
    protected int getDefaultGroupId(){
        return getGroupId("AllBlurContacts");

    }
    @Override
    protected void hasDrfaultGroupDefault(ArrayList opData,
            int hasDrfaultGroup, int dataStartPos) {

        handleOperationsFromCategory(opData, hasDrfaultGroup, dataStartPos);

    }
    
@Override
protected Builder insertBatchIdsDefault(Builder builder) {
    return builder.withValue(RawContacts.ACCOUNT_NAME, "Contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT")
	.withValue(RawContacts.SYNC1, 0)
	.withValue(RawContacts.SYNC3, "blur");//sync3
}

    
    @Override
	protected Builder eventToBuilder(VCardLine event, Builder builder) {
		
		String time = null;
		if (event != null) {
			time = event.getPart(2);
		}
		// A new formatter is made on each call. Its pattern has no zone, so parsing uses the
		// device's default zone.
		DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		
		
		// Stays 0 when the date part is missing or cannot be parsed, so the stored value is then
		// just the zone offset at the epoch, for example 28800000 in UTC+8.
		long dateTime = 0;
		try {
			Date strDate = null;
			if (time != null) {
				strDate = formatter.parse(time);
			}
			if (strDate != null) {
				dateTime = strDate.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 加上系统默认时区的偏移
		dateTime = dateTime + TimeZone.getDefault().getOffset(dateTime);
		// Example in UTC-5: 2000-01-01 parses to 946702800000, and adding -18000000 gives
		// 946684800000, which is midnight UTC of that date.
		String timeStr = "" + dateTime;

		return builder
		.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
		.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
		.withValue(Event.START_DATE, timeStr);
	}

    @Override
    protected void isHasDefaultGroup(String groupName) {
        // Either name marks the default group as present. Other names leave the flag unchanged and
        // never set it back to false.
        if ("AllBlurContacts".equals(groupName) || "简明地址簿".equals(groupName)) {
            hasDefaultGroup = true;
        }
    }
}
