/*
 * Turns a contact's date field into a birthday event row for the system contacts provider, and
 * resets the inherited groupDao when resources are released. eventToBuilder parses part 2 of the
 * VCard line as yyyy-MM-dd in the default zone and shifts the result to UTC midnight. It writes
 * the millisecond count as text, and subclasses such as MOTO_MB200_ContactDaoV2 inherit this
 * conversion unchanged because both overrides are final.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MOTO_Base_Date_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_Base_Date_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder eventToBuilder(VCardLine contact, ContentProviderOperation.Builder builder)
    {
        String dateString = null;
        // A null line leaves dateString null, and the code falls through to ms = 0.
        if(contact != null)
        {
            dateString = contact.getPart(2);
        }
        // The parser is lenient by default, so "2000-13-01" rolls over to 2001-01-01 instead of
        // failing. Text after a valid date is ignored.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long ms;
        try {
            Date d = null;
            if(dateString != null)
            {
                // 传入的时间转换为Date日期
                d = formatter.parse(dateString);
            }
            if(d != null)
            {
                ms = d.getTime();
            }else
            {
                ms = 0L;
            }
        }catch (ParseException e) {
            // A missing or unparsable date still yields a row, because the zone offset is added to
            // 0. In UTC+8, data1 becomes "28800000".
            ms = 0L;
            e.printStackTrace();
        }
        // The zone offset moves local midnight to UTC midnight of the same date. In UTC+8,
        // "2000-01-01" parses to 946656000000 and becomes 946684800000. Daylight saving in
        // effect on that date is included.
        ms += TimeZone.getDefault().getOffset(ms);
        String dateValue = String.valueOf(ms);
        // data1 holds the event start date and data2 its type. The date is stored as a millisecond
        // number in text, not as a yyyy-MM-dd string.
        return builder.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                .withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue("data1", dateValue);
    }

    @Override
    protected final void releaseResources()
    {
        groupDao.reset();
    }
}
