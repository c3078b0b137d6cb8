/*
 * Adapts contact writing for one device. Events are stored as a millisecond string, and new raw
 * contacts are inserted under a fixed local account with fixed sync markers. Group data is
 * refreshed directly through groupDao.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.transfer.services.dataprovider.dao.contact.ContactInfo;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public class MOTO_MB200_ContactDaoV2 extends SYSContactDaoV2
{
    private static final String TAG = "MOTO_MB200_ContactDaoV2";

    @Override
    protected ContentProviderOperation.Builder eventToBuilder(CalendarProperty property, ContentProviderOperation.Builder builder)
    {
        String dateString = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null property, a null value in slot 2, or unparsable text all leave time at 0, so
        // data1 becomes just the zone offset at the epoch, "28800000" in a UTC+8 zone.
        if (property != null)
            dateString = property.getValue(2);
        Object date = null;
        // In a UTC+8 zone a parsed date is 28 800 000 ms before UTC midnight, so adding the zone
        // offset lands on UTC midnight of that day, daylight saving included.
        long time = 0;
        try {
            if (dateString != null) {
                // DateFormat.parse reads from the start of the string and ignores trailing text.
                // The default lenient mode rolls out-of-range fields over, so "2000-13-01" becomes
                // a date in 2001.
                date = dateFormat.parse(dateString);
                time = ((Date)date).getTime();
            }
        } catch (ParseException e) {
            new StringBuilder("eventToBuilder():").append(e.toString());
        }
        // the event date is stored as milliseconds shifted by the local time zone offset
        String eventTime = String.valueOf(time + TimeZone.getDefault().getOffset(time));
        // A data2 value of 3 is the platform's birthday event type.
        builder.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                .withValue("data2", Integer.valueOf(3)).withValue("data1", eventTime);
        return builder;
    }

    @Override
    protected void refreshGroupMap() {
        groupDao.refresh();
    }

    @Override
    protected ContentProviderOperation addDefault(CalendarComponent component, ContactInfo contactInfo) {
        // Starred is written as "1" only when starred == 1, and any other value, including 2,
        // becomes "0". The row is marked dirty and its ringtone is copied from contactInfo.
        ContentProviderOperation operation = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_name", "Contacts")
                .withValue("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT")
                .withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur").withValue("custom_ringtone", contactInfo.customRingtone
                ).withValue("dirty", "1").withValue("starred", contactInfo.starred == 1 ? "1" : "0").build();
        return operation;
    }

    public MOTO_MB200_ContactDaoV2(Context context)
    {
        super(context);
    }
}
